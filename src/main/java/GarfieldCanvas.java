/*
 * Runs a side-scrolling game on a 128x128 full-screen canvas. A background thread in run() calls
 * update(), asks for a repaint and waits until paint() sets the painted flag before sleeping out
 * the frame. Key events only set held-key flags and drive the menus. update() reads those flags,
 * moves the world rather than Garfield through scroll(), and advances Odie, Garfield, Chapman, the
 * paw and a fixed pool of actor slots. Two integers steer all branching: screen picks splash,
 * title, menu, game, help or credits, and levelState picks playing, paused, game over or level
 * summary. Art is swapped in groups by loadResources, and the best score and sound flag persist in
 * a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GarfieldCanvas extends FullCanvas implements Runnable {

	private static final int ITEM_LIMIT = 100;

	// Nokia arrow key codes
	final int keyDown = -2;
	final int keyRight = -4;
	final int keyLeft = -3;
	final int keyUp = -1;
	static long frameTime = 0;
	static long frameStart = 0;
	/**
	 * 1 while loadResources runs; paint then shows only the loading screen and run skips update.
	 */
	private byte loading = 0;
	/**
	 * Handshake with run: run clears it before repainting and spins until paint sets it back to 1.
	 */
	private byte painted = 1;
	/**
	 * The frame loop in run continues while this is nonzero; the constructor sets it to 1.
	 */
	private byte running = 0;
	/**
	 * Three screen widths (3 x 128). Every world x coordinate is kept within one world width by
	 * wrapPositions.
	 */
	int worldWidth;
	int screenHeight;
	int screenWidth;
	int bestScore;
	/**
	 * Handles returned by sound.load; playSound and stopSound map ids 0 to 3 onto these four.
	 */
	int soundFreeOdie;
	int soundJump;
	int soundGameOver;
	int soundStart;

	Font font;
	Menu mainMenu;
	Menu pauseMenu;

	SoundPlayer sound;
	/**
	 * Set in keyPressed and cleared in keyReleased, so update sees a key as held across frames.
	 */
	boolean downHeld, leftHeld, rightHeld, upHeld;
	/**
	 * 1 = sound on, 0 = off; stored as byte 4 of the settings record.
	 */
	byte soundOn;
	byte savedFlag;
	/**
	 * Per item kind 0..5, the pickups this level; shownCollected is the figure the summary counts
	 * up toward it.
	 */
	int[] collected;
	int[] shownCollected;
	/**
	 * Index of the bin Garfield hopped into, or -1 when none; drawTrash draws that bin with frame
	 * 1 while action is 7.
	 */
	int selectedBin;
	/**
	 * Cage-break animation frames still to draw after Odie is freed; set to 3 and counted down
	 * once per paint.
	 */
	int effectFrames;
	int effectX;
	int effectY;
	/**
	 * 0 moves Chapman toward larger x, 1 toward smaller x; also picks the sprite row.
	 */
	int chapmanDir;
	int chapmanX;
	int chapmanY;
	int chapmanTick;
	int chapmanFrame;
	/**
	 * Walk cycle 0,1,2,1 indexed by chapmanFrame; chapmanAnim gives the three catch frames for
	 * each direction.
	 */
	int[] chapmanFrames;
	int chapmanHeight;
	int[][] chapmanAnim;
	int chapmanSpeed;
	int chapmanWidth;
	/**
	 * Next three item kinds (0..5) to collect; only itemQueue[0] counts as the wanted item, and
	 * the HUD shows all three.
	 */
	int[] itemQueue;
	int creditsCount;
	// 0 = playing, 1 = paused, 2 = game over, 3 = level done
	int levelState;
	int unusedA;
	int unusedB;
	/**
	 * 0 after walking left, 1 after walking right; sprite frames add 3 for facing 0.
	 */
	int facing;
	int unusedC;
	int unusedD;
	int walkTick;
	int walkIndex;
	int[] walkFrames;
	/**
	 * Odie can be freed only when his horizontal distance from Garfield lies strictly between
	 * these two bounds.
	 */
	int catchMin;
	int catchMax;
	int garfieldHeight;
	int jumpHeight;
	int jumpDrift;
	int jumpCost;
	int jumpTime;
	int eatTime;
	/**
	 * Garfield's activity: 0 idle or walking, 1 jump, 2 eating, 3 freeing Odie, 4 caught, 5 caught
	 * and hidden, 6 hopping into a bin, 7 inside a bin, 8 hopping out, 9 asleep, 10 thinking about
	 * food.
	 */
	int action;
	int actionTimer;
	int catchTime;
	/**
	 * Frames left before Garfield next falls asleep or stops to think; counted down in
	 * updateGarfield.
	 */
	int nextEvent;
	int garfieldWidth;
	/**
	 * Presses of '1' or '3' toward waking or petting; three presses return action to 0. Both keys
	 * share this one counter.
	 */
	int pressCount;
	int walkSpeed;
	int garfieldX;
	int garfieldY;
	int maxTime;
	int helpY;
	int itemValue;
	/**
	 * Pool of actorCount slots. type 0 means free, 2 is a lasagna, and 3..8 are item kinds 0..5.
	 */
	Timer[] actors;
	/**
	 * 0 while the level summary still counts items up, 1 once the next finishLevel call may pay
	 * the bonus.
	 */
	int bonusPhase;
	int levelGoal;
	int introStep;
	/**
	 * Score at level start; the level ends once score gains levelGoal (500) over it.
	 */
	int levelStartScore;
	int lasagnaTime;
	int unusedE;
	int maxLasagnas;
	int lasagnaDelay;
	int unusedF;
	int level;
	// 0 = splash, 1 = title, 2 = main menu, 3 = game, 4 = help, 5 = credits
	int screen;
	int actorCount;
	int odieFacing;
	int odieTick;
	int odieFrame;
	int odieHeight;
	/**
	 * 0 absent and waiting on odieDelay, 1 caged and freeable, 2 running away after being freed.
	 */
	int odieState;
	int odieDelay;
	int odieWidth;
	int odieSpeed;
	int odieX;
	int odieY;
	int pawTick;
	int pawFrame;
	int pawHeight;
	int pawSpeed;
	int pawWidth;
	int pawX;
	int pawY;
	/**
	 * Pixels from the bottom of the screen up to the line that Garfield, Odie and Chapman stand
	 * on.
	 */
	int floorOffset;
	int score;
	int unusedG;
	int bonusPoints;
	/**
	 * Total world scroll; drawBackground folds it into 0..worldWidth to place the background.
	 */
	int scrollX;
	int timeLeft;
	int itemTime;
	int wrongPenalty;
	int unusedH;
	int unusedI;
	int trashWidth;
	/**
	 * Bin centre x values in world space, spaced 120 px apart.
	 */
	int[] trashX;
	int trashY;
	/**
	 * Read cursor of nextToken; drawText resets it to 0 before each split.
	 */
	int textPos;
	int creditsY;
	int lineHeight;

	Image backgroundImage;
	Image stripImage;
	Image barImage;
	Image cageImage;
	Image chapmanImage;
	Image garfieldImage;
	Image downImage;
	Image fxImage;
	Image itemsImage;
	Image splash1Image;
	Image splash2Image;
	Image splash3Image;
	Image lasagnaImage;
	Image menuBackImage;
	Image numbersImage;
	Image odieImage;
	Image pawImage;
	Image trashImage;

	/**
	 * Frames since the level started (or since construction); used for timers and blinking.
	 */
	long frameCount;
	/**
	 * The last text split by drawText, compared by reference to decide whether the cached lines
	 * can be reused.
	 */
	String lastText;

	/**
	 * Each row is a style code and a line. drawCredits sets yellow for "1" and light greys for "2"
	 * and "3"; "0" sets no colour, so the previous one is kept.
	 */
	static String[][] creditsLines = {
		{"1", "Garfield - The Movie"},
		{"2", "Version 1.0"},
		{"2", "TM & (c) TCFFC"},
		{"0", ""},
		{"2", "Garfield:"},
		{"2", "TM & (c) Paws"},
		{"0", ""},
		{"3", "published by"},
		{"0", ""},
		{"2", "Example Publisher"},
		{"2", "www.publisher.example"},
		{"0", ""},
		{"3", "developed by"},
		{"0", ""},
		{"2", "Example Studio"},
		{"2", "studio.example"},
		{"0", ""},
		{"2", "Sample Developers"},
		{"2", "developers.example"}
	};
	/**
	 * '^' separates display lines; drawText splits on it.
	 */
	String instructionsText;

	Sprite cageSprite, chapmanSprite, garfieldSprite, fxSprite, itemsSprite, numbersSprite, odieSprite, pawSprite, trashSprite;

	/**
	 * Lines cached by drawText for lastText.
	 */
	Vector textLines;
	private final GameMIDlet midlet;
	Random random;

	/**
	 * Sets every tuning value, loads the splash and menu art, allocates the actor pool, reads
	 * saved settings and builds both menus. keyPressed acts on the menu ids 2 (quit), 10 (help),
	 * 11 (credits), 20 (continue), 21 (to main menu), 50 (start) and 100 (sound toggle).
	 */
	GarfieldCanvas(GameMIDlet midlet) {
		loading = 0;
		screenWidth = 128;
		screenHeight = 128;
		upHeld = false;
		downHeld = false;
		leftHeld = false;
		rightHeld = false;
		worldWidth = 384;
		garfieldImage = null;
		trashImage = null;
		fxImage = null;
		downImage = null;
		odieImage = null;
		cageImage = null;
		chapmanImage = null;
		lasagnaImage = null;
		pawImage = null;
		menuBackImage = null;
		itemsImage = null;
		barImage = null;
		this.numbersImage = null;
		splash1Image = null;
		splash2Image = null;
		splash3Image = null;
		garfieldSprite = null;
		trashSprite = null;
		fxSprite = null;
		odieSprite = null;
		cageSprite = null;
		chapmanSprite = null;
		pawSprite = null;
		itemsSprite = null;
		numbersSprite = null;
		scrollX = 0;
		screen = 0;
		introStep = 0;
		levelState = 0;
		bonusPhase = 0;
		frameCount = 0L;
		floorOffset = 42;
		score = 0;
		bestScore = 0;
		levelStartScore = 0;
		levelGoal = 500;
		soundOn = 1;
		savedFlag = 0;
		maxTime = 900;
		timeLeft = maxTime;
		garfieldHeight = 27;
		garfieldWidth = 23;
		garfieldX = screenWidth >> 1;
		// Centre y standing on the floor: 128 - 13 - 42 = 73.
		garfieldY = screenHeight - (garfieldHeight >> 1) - floorOffset;
		unusedC = 0;
		unusedD = -20;
		action = 0;
		facing = 0;
		actionTimer = 0;
		walkTick = 0;
		walkIndex = 0;
		walkFrames = new int[]{0, 1, 2, 1};
		nextEvent = 0;
		pressCount = 0;
		walkSpeed = 5;
		eatTime = 10;
		unusedH = 40;
		itemTime = 20;
		wrongPenalty = 10;
		catchTime = 20;
		jumpTime = 10;
		jumpHeight = 40;
		jumpDrift = 6;
		jumpCost = 4;
		catchMin = 0;
		catchMax = 20;
		unusedG = 10;
		bonusPoints = 30;
		odieHeight = 24;
		odieWidth = 29;
		odieX = 0;
		// Odie's centre is lowered by the half-height difference so both bottoms sit near the
		// floor: 128 - 12 - 42 + (13 - 12) = 75.
		odieY = screenHeight - (odieHeight >> 1) - floorOffset + ((garfieldHeight >> 1) - (odieHeight >> 1));
		odieDelay = 30;
		odieState = 0;
		odieFacing = 0;
		odieTick = 0;
		odieFrame = 0;
		odieSpeed = 4;
		effectFrames = 0;
		effectX = 0;
		effectY = 0;
		unusedE = 10;
		unusedF = 10;
		actorCount = 20;
		itemValue = 4;
		lasagnaDelay = 20;
		lasagnaTime = 100;
		maxLasagnas = 5;
		chapmanHeight = 25;
		chapmanWidth = 45;
		chapmanX = worldWidth >> 1;
		// 128 - 12 - 42 - 10 = 64.
		chapmanY = screenHeight - (chapmanHeight >> 1) - floorOffset - 10;
		chapmanDir = 0;
		chapmanTick = 0;
		chapmanFrame = 0;
		chapmanSpeed = 2;
		chapmanFrames = new int[]{0, 1, 2, 1};
		chapmanAnim = new int[][]{{1, 6, 7}, {4, 8, 9}};
		unusedA = 0;
		unusedB = 0;
		pawHeight = 50;
		pawWidth = 90;
		pawX = worldWidth;
		// The paw uses its own 23 px offset instead of floorOffset: 128 - 25 - 23 = 80.
		pawY = screenHeight - (pawHeight >> 1) - 23;
		pawTick = 0;
		pawFrame = 0;
		pawSpeed = 6;
		creditsY = 0;
		lineHeight = 12;
		level = 0;
		trashY = 88;
		selectedBin = -1;
		trashWidth = 16;
		unusedI = 32;
		textLines = new Vector();
		creditsCount = 19;
		helpY = 0;
		instructionsText = "-Instructions-^ ^You have to^get at least^500 points^per level^to reach^the next^level^ ^You get^points for^freeing^Odie and^eating^lasagna^as much as^you can.^ ^You have^to collect^the items.^If you^collect^the correct^item you^get bonus^time.^If you^collect^the wrong^item the^remaining^time^decreases.^ ^You also^have to^avoid^Mr. Chapman.^You can do^this by^jumping^over him,^running^away or^jumping into^the^garbage bin.^ ^When Garfield^falls asleep,^press button '1'^three times^to wake^him up.^ ^When Garfield^stops and^thinks about^food, press^button '3'^three times^to get him^back into^the game.^ ^-Controls-^ ^up =^Jump /^Jump into^garbage bin^ ^down =^Free odie,^Eat lasagna^ ^left/^right =^walk left /^walk right^ ^'1' =^wake up^Garfield^ ^'3' =^pet Garfield^";
		this.midlet = midlet;
		running = 1;
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// If any splash image fails to load, the exception is swallowed and that field stays null.
		try {
			splash1Image = Image.createImage("/l1.png");
			splash2Image = Image.createImage("/l2.png");
			splash3Image = Image.createImage("/l3.png");
		} catch (Exception e) {}
		loadResources(0);
		actors = new Timer[actorCount];
		for (int i = 0; i < actorCount; i++) {
			actors[i] = new Timer();
		}
		itemQueue = new int[3];
		collected = new int[6];
		shownCollected = new int[6];
		trashX = new int[3];
		trashX[0] = 0;
		trashX[1] = 120;
		trashX[2] = 240;
		// Must come before the menus are built, so that the Options entry reads Sound:On or
		// Sound:Off to match the stored flag.
		loadSettings();
		mainMenu = new Menu(this);
		MenuItem root = mainMenu.root;
		root.label = "Main Menu";
		root.add(50, "Start Game");
		root.add(1, "Options");
		root.add(10, "Help");
		root.add(11, "Credits");
		root.add(1, "Quit");
		mainMenu.current = (MenuItem) root.children.elementAt(0);
		MenuItem options = (MenuItem) root.children.elementAt(1);
		if (soundOn == 0) {
			options.add(100, "Sound:Off");
		} else {
			options.add(100, "Sound:On");
		}
		options.add(-1, "Main Menu");
		// Child 4 is the Quit entry; its Yes item returns id 2, which quits the MIDlet.
		MenuItem quit = (MenuItem) root.children.elementAt(4);
		quit.add(2, "Yes");
		quit.add(-1, "No");
		pauseMenu = new Menu(this);
		MenuItem pauseRoot = pauseMenu.root;
		pauseRoot.label = "Pause";
		pauseRoot.add(20, "Continue");
		pauseRoot.add(21, "Main Menu");
		pauseMenu.current = (MenuItem) pauseRoot.children.elementAt(0);
		sound = new SoundPlayer();
		soundStart = sound.load("/start_jingle.mid", "audio/midi");
		soundGameOver = sound.load("/gameOver.mid", "audio/midi");
		soundFreeOdie = sound.load("/freeingOdie.mid", "audio/midi");
		soundJump = sound.load("/jumping.mid", "audio/midi");
		sound.soundEnabled = true;
	}

	// Keeps all world positions inside one world width
	final void wrapPositions() {
		// scrollX is folded back when it passes plus or minus one world width. Objects wrap once
		// their centre is half a width past an edge: chapmanX 380 > 384 - 22 = 362 becomes 380 -
		// 384 = -4.
		if (scrollX > worldWidth) {
			scrollX -= worldWidth;
		} else if (scrollX < -worldWidth) {
			scrollX += worldWidth;
		}
		if (chapmanX > worldWidth - (chapmanWidth >> 1)) {
			chapmanX -= worldWidth;
		} else if (chapmanX < -(chapmanWidth >> 1)) {
			chapmanX += worldWidth;
		}
		if (odieX > worldWidth - (odieWidth >> 1)) {
			odieX -= worldWidth;
		} else if (odieX < -(odieWidth >> 1)) {
			odieX += worldWidth;
		}
		for (int i = 0; i < 3; i++) {
			if (trashX[i] > worldWidth - (trashWidth >> 1)) {
				trashX[i] -= worldWidth;
			} else if (trashX[i] < -(trashWidth >> 1)) {
				trashX[i] += worldWidth;
			}
		}
		for (int i = 0; i < actorCount; i++) {
			actors[i].wrap(worldWidth);
		}
	}

	/**
	 * Counts occupied slots whose type differs from the given one; with 2 it counts items on the
	 * field.
	 */
	final int countOtherActors(int type) {
		int count = 0;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].type != 0 && actors[i].type != type) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts slots of exactly the given type; with 2 it counts lasagnas.
	 */
	final int countActors(int type) {
		int count = 0;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].type == type) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the first slot with type 0. The scan has no upper bound, so a free slot must exist;
	 * updatePaw keeps occupancy to at most 5 lasagnas and 3 items out of 20 slots.
	 */
	final int findFreeActor() {
		int i;
		for (i = 0; actors[i].type != 0; i++) {}
		return i;
	}

	/**
	 * Group 0 loads the menu backdrop; group 1 loads the game art, with the background file chosen
	 * by level. Other values load nothing.
	 */
	void loadResources(int group) {
		loading = 1;
		// repaint plus serviceRepaints paints the loading screen at once, before the slow image
		// loads block the thread.
		repaint();
		serviceRepaints();
		try {
			// Every image and sprite is dropped before gc so the old group is freed before the new
			// one is loaded. If a load fails, the rest of the group stays null.
			menuBackImage = null;
			backgroundImage = null;
			stripImage = null;
			garfieldImage = null;
			garfieldSprite = null;
			fxImage = null;
			fxSprite = null;
			trashImage = null;
			trashSprite = null;
			odieImage = null;
			odieSprite = null;
			cageImage = null;
			cageSprite = null;
			chapmanImage = null;
			chapmanSprite = null;
			lasagnaImage = null;
			pawImage = null;
			pawSprite = null;
			itemsImage = null;
			itemsSprite = null;
			downImage = null;
			barImage = null;
			System.gc();
			switch (group) {
				case 0:
					menuBackImage = Image.createImage("/menuback.png");
					break;
				case 1:
					backgroundImage = Image.createImage(new StringBuffer().append("/bg").append(level).append(".png").toString());
					stripImage = Image.createImage("/bgs.png");
					garfieldImage = Image.createImage("/garfield.png");
					garfieldSprite = new Sprite(garfieldImage, "/garfield.dat");
					garfieldSprite.setClip(0, 0, screenWidth, screenHeight);
					fxImage = Image.createImage("/fx.png");
					fxSprite = new Sprite(fxImage, "/fx.dat");
					fxSprite.setClip(0, 0, screenWidth, screenHeight);
					barImage = Image.createImage("/bar.png");
					trashImage = Image.createImage("/trash.png");
					trashSprite = new Sprite(trashImage, "/trash.dat");
					trashSprite.setClip(0, 0, screenWidth, screenHeight);
					downImage = Image.createImage("/down.png");
					odieImage = Image.createImage("/odie.png");
					odieSprite = new Sprite(odieImage, "/odie.dat");
					odieSprite.setClip(0, 0, screenWidth, screenHeight);
					cageImage = Image.createImage("/cage.png");
					cageSprite = new Sprite(cageImage, "/cage.dat");
					cageSprite.setClip(0, 0, screenWidth, screenHeight);
					chapmanImage = Image.createImage("/chapman.png");
					chapmanSprite = new Sprite(chapmanImage, "/chapman.dat");
					chapmanSprite.setClip(0, 0, screenWidth, screenHeight);
					lasagnaImage = Image.createImage("/lasagne.png");
					pawImage = Image.createImage("/pw.png");
					pawSprite = new Sprite(pawImage, "/pw.dat");
					pawSprite.setClip(0, 0, screenWidth, screenHeight);
					itemsImage = Image.createImage("/items.png");
					itemsSprite = new Sprite(itemsImage, "/items.dat");
					itemsSprite.setClip(0, 0, screenWidth, screenHeight);
					numbersImage = Image.createImage("/n.png");
					numbersSprite = new Sprite(numbersImage, "/n.dat");
					numbersSprite.setClip(0, 0, screenWidth, screenHeight);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loading = 0;
	}

	// Record layout: best score (4 bytes, little endian), sound flag, saved flag
	void loadSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("gfR", true);
			if (store.getNumRecords() == 1) {
				byte[] data = new byte[6];
				store.getRecord(1, data, 0);
				for (int i = 0; i < 4; i++) {
					int value = data[i] & 0xff;
					bestScore |= value << i * 8;
				}
				soundOn = data[4];
				savedFlag = data[5];
			}
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	/**
	 * Runs once per frame before paint. On the title screen it only counts frames, which paces the
	 * "Press a key" delay.
	 */
	void update() {
		frameCount += 1L;
		if (screen == 1) {
			return;
		}
		if (levelState == 0) {
			if (action == 0) {
				// Walking left scrolls the world right by walkSpeed, so Garfield stays centred.
				// With both keys held the scrolls cancel and facing ends at 1.
				if (leftHeld) {
					facing = 0;
					scroll(walkSpeed);
				}
				if (rightHeld) {
					facing = 1;
					scroll(-walkSpeed);
				}
				if (upHeld && screen == 3) {
					int nearBin = 0;
					// Bins are checked in order. The first bin within half a bin width of
					// Garfield's offset position turns the press into a hop into that bin and ends
					// the scan. A plain jump starts only once the last bin is passed, and only while
					// timeLeft is above jumpCost (4), so jumping never takes the timer to zero.
					for (int bin = 0; bin < 3; bin++) {
						if (Math.abs(garfieldX + (garfieldWidth >> 1) - trashX[bin]) < trashWidth >> 1) {
							nearBin = 1;
						}
						if (nearBin == 0) {
							if (bin == 2 && timeLeft > jumpCost) {
								timeLeft -= jumpCost;
								action = 1;
								actionTimer = jumpTime;
								playSound(3);
							}
						} else if (action != 7) {
							action = 6;
							actionTimer = jumpTime >> 1;
							selectedBin = bin;
							break;
						}
					}
				}
				// Takes the first occupied slot within 10 px of Garfield. Only a lasagna (type 2)
				// is eaten, which also arms that slot's timer to eatTime.
				if (downHeld) {
					int handled = 0;
					int index = 0;
					while (true) {
						if (index < actorCount) {
							if (actors[index].type == 0) {
								index++;
								continue;
							}
							if (Math.abs(garfieldX - actors[index].x) < 10) {
								switch (actors[index].type) {
									case 2:
										action = 2;
										actionTimer = eatTime;
										actors[index].active = true;
										actors[index].timer = eatTime;
										handled = 1;
										break;
									default:
										break;
								}
							}
							if (handled == 0) {
								index++;
								continue;
							}
						}
						// If nothing was eaten and Odie is caged, a distance of -1..-19 (Odie to
						// the right) sets facing 0, and +1..+19 sets facing 1. Example: garfieldX
						// 64, odieX 70 gives -6, so facing is 0. A distance of 0 matches neither
						// case.
						if (odieState == 1 && handled == 0) {
							int distance = garfieldX - odieX;
							if (distance < -catchMin && distance > -catchMax) {
								action = 3;
								actionTimer = catchTime;
								facing = 0;
								playSound(2);
								break;
							}
							if (distance > catchMin && distance < catchMax) {
								action = 3;
								actionTimer = catchTime;
								facing = 1;
								playSound(2);
							}
						}
						break;
					}
				}
			}
			// Checked outside the action == 0 branch, because while inside a bin the action is 7:
			// pressing up then starts the hop out.
			if (upHeld && action == 7) {
				action = 8;
				actionTimer = jumpTime >> 1;
				selectedBin = -1;
			}
		}
		if (screen == 3) {
			if (levelState == 0) {
				// Wrapping happens before movement so each update starts from folded coordinates.
				wrapPositions();
				updateOdie();
				updateGarfield();
				// While eating, the clock and the goal check are paused.
				if (action != 2) {
					if (score - levelStartScore >= levelGoal) {
						if (levelState != 3) {
							finishLevel();
						}
					} else {
						// The clock drops one unit every third frame, so the full 900 lasts 2700
						// frames, at least 270 s at 100 ms per frame.
						if (frameCount % 3L == 0L) {
							timeLeft--;
						}
						if (timeLeft <= 0) {
							levelState = 2;
							playSound(1);
						}
					}
				}
			}
			// Chapman and the paw keep moving after game over, but not while paused or on the
			// summary.
			if (levelState != 1 && levelState != 3) {
				updateChapman();
				updatePaw();
			}
		}
		// Actor slots are ticked on every screen and state, including pause.
		for (int i = 0; i < actorCount; i++) {
			actors[i].update();
		}
	}

	// Enters the level summary, then adds the bonus and moves on to the next level
	final void finishLevel() {
		// Key 5 or the right soft key calls this again while levelState is 3. If bonusPhase is
		// still 0, the first call snaps the shown counts to the real ones. The next call pays the
		// bonus and advances.
		if (levelState == 3) {
			if (bonusPhase == 1) {
				// Each collected item is worth itemValue (4), plus the time left: counts
				// 3,2,0,1,0,0 give 24, and with timeLeft 300 the total added is 324.
				int bonus = 0;
				for (int i = 0; i < 6; i++) {
					bonus += collected[i] * itemValue;
				}
				score += bonus;
				score += timeLeft;
				// Four levels (0..3) in all; finishing the last ends in the game-over state
				// instead of loading a fifth.
				if (++level == 4) {
					levelState = 2;
					return;
				}
				loadResources(1);
				startLevel();
				return;
			}
			for (int i = 0; i < 6; i++) {
				shownCollected[i] = collected[i];
			}
			bonusPhase = 1;
			return;
		}
		levelState = 3;
	}

	/**
	 * Ids: 0 start jingle, 1 game over, 2 freeing Odie, 3 jump. Nothing plays while soundOn is 0.
	 */
	void playSound(int id) {
		if (soundOn == 0) {
			return;
		}
		switch (id) {
			case 0:
				sound.play(soundStart, SoundPlayer.PLAY_ONCE);
				break;
			case 1:
				sound.play(soundGameOver, SoundPlayer.PLAY_ONCE);
				break;
			case 2:
				sound.play(soundFreeOdie, SoundPlayer.PLAY_ONCE);
				break;
			case 3:
				sound.play(soundJump, SoundPlayer.PLAY_ONCE);
				break;
			default:
				break;
		}
	}

	/**
	 * Saving here folds the score just played into bestScore before the record is written.
	 */
	final void showMainMenu() {
		level = 0;
		loadResources(0);
		screen = 2;
		levelState = 0;
		saveSettings();
		playSound(0);
	}

	/**
	 * The game art must be loaded before startLevel, which only resets state.
	 */
	final void startGame() {
		playSound(0);
		level = 0;
		loadResources(1);
		score = 0;
		startLevel();
	}

	/**
	 * Resets per-level state. Odie, the paw and Chapman's direction carry over from the previous
	 * level.
	 */
	final void startLevel() {
		frameCount = 0L;
		screen = 3;
		levelState = 0;
		walkTick = 0;
		walkIndex = 1;
		action = 0;
		timeLeft = maxTime;
		for (int i = 0; i < actorCount; i++) {
			actors[i].type = 0;
		}
		chapmanX = worldWidth >> 1;
		scrollX = 0;
		garfieldX = screenWidth >> 1;
		garfieldY = screenHeight - (garfieldHeight >> 1) - floorOffset;
		// Each queued kind is 1 or 2 steps after the previous one, modulo 6, so neighbours always
		// differ. Example: 4, then 4 + 2 = 6 folds to 0, then 0 + 1 = 1.
		itemQueue[0] = Math.abs(random.nextInt() % 6);
		itemQueue[1] = itemQueue[0] + Math.abs(random.nextInt() % 2) + 1;
		if (itemQueue[1] > 5) {
			itemQueue[1] -= 6;
		}
		itemQueue[2] = itemQueue[1] + Math.abs(random.nextInt() % 2) + 1;
		if (itemQueue[2] > 5) {
			itemQueue[2] -= 6;
		}
		// Garfield's first nap or food break comes after 50..99 frames.
		nextEvent = 50 + Math.abs(random.nextInt() % 50);
		selectedBin = -1;
		for (int i = 0; i < 6; i++) {
			collected[i] = 0;
			shownCollected[i] = 0;
		}
		bonusPhase = 0;
		levelStartScore = score;
	}

	/**
	 * Writes best score (low byte first), sound flag and saved flag. It adds the record when the
	 * store is empty and overwrites record 1 otherwise.
	 */
	void saveSettings() {
		if (score > bestScore) {
			bestScore = score;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("gfR", true);
			int numRecords = store.getNumRecords();
			byte[] data = new byte[6];
			for (int i = 0; i < 4; i++) {
				data[i] = (byte) (bestScore >> i * 8 & 0xff);
			}
			data[4] = soundOn;
			data[5] = savedFlag;
			if (numRecords == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return;
		} catch (Exception e) {
			// If openRecordStore itself failed, store is null; the close attempt then throws, and
			// the inner catch absorbs it.
			try {
				store.closeRecordStore();
			} catch (Exception e2) {}
		}
	}

	// Moves the world instead of Garfield
	final void scroll(int dx) {
		// A positive dx shifts everything right on screen, so Garfield, whose x never changes
		// here, seems to walk left.
		scrollX += dx;
		odieX += dx;
		chapmanX += dx;
		pawX += dx;
		for (int i = 0; i < 3; i++) {
			trashX[i] += dx;
		}
		for (int i = 0; i < actorCount; i++) {
			actors[i].scroll(dx);
		}
	}

	/**
	 * Same id mapping as playSound, but it stops the sound whether or not sound is on.
	 */
	void stopSound(int id) {
		switch (id) {
			case 0:
				sound.stop(soundStart);
				break;
			case 1:
				sound.stop(soundGameOver);
				break;
			case 2:
				sound.stop(soundFreeOdie);
				break;
			case 3:
				sound.stop(soundJump);
				break;
			default:
				break;
		}
	}

	// Draws text split at '^' into lines, caching the split lines
	void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		// The split runs only when a different String object is passed, so the help text is
		// tokenised once and reused on every paint.
		if (this.lastText != text) {
			textLines.removeAllElements();
			textPos = 0;
			String first = nextToken(text, "^");
			textLines.addElement(first);
			int length = text.length();
			// Tokens are read until the cursor passes the end. A trailing '^' therefore adds no
			// empty line: for "a^", the cursor lands on 2 = length and the loop stops.
			while (textPos < length) {
				String line = nextToken(text, "^");
				textLines.addElement(line);
			}
			this.lastText = text;
			System.gc();
		}
		int startY = y;
		Enumeration enumeration = textLines.elements();
		while (enumeration.hasMoreElements()) {
			String line = (String) enumeration.nextElement();
			// Only lines whose top lies on screen are drawn, but y advances for every line so the
			// scroll stays consistent.
			if (y >= 0 && y < screenHeight) {
				graphics.drawString(line, x, y, anchor);
			}
			y += font.getHeight();
		}
	}

	String nextToken(String text, String separator) {
		if (text == "") {
			return new String("");
		}
		// Scans from textPos to the next separator or the end, then moves the cursor past the
		// separator. On "ab^cd" from 0 it returns "ab" and leaves textPos at 3.
		int start = this.textPos;
		int end;
		for (end = start; end < text.length() && text.substring(end, end + 1).compareTo(separator) != 0; end++) {}
		this.textPos = end + 1;
		return new String(text.substring(start, end));
	}

	public void keyPressed(int keyCode) {
		// Each key shows the next splash; the third shows the title screen and plays the start
		// jingle.
		if (screen == 0) {
			if (++introStep == 3) {
				screen = 1;
				playSound(0);
			}
			return;
		}
		if (screen == 1) {
			// Keys are ignored for the first 50 title frames. After that, the splash images are
			// released, since the splash never returns.
			if (frameCount > 50L) {
				screen = 2;
				splash1Image = null;
				splash2Image = null;
				splash3Image = null;
				System.gc();
			}
			return;
		}
		if (keyCode == -7 && screen == 4) {
			screen = 2;
			return;
		}
		if (keyCode == -7 && screen == 5) {
			screen = 2;
			return;
		}
		switch (keyCode) {
			// right soft key and '5'
			case -7:
			case KEY_NUM5:
				{
					// In game this key pauses play, leaves game over for the menu, or steps the
					// level summary. Otherwise it is the select key for whichever menu is up.
					if (screen == 3 && levelState == 0) {
						levelState = 1;
						return;
					}
					if (screen == 3 && levelState == 2) {
						showMainMenu();
						return;
					}
					if (screen == 3 && levelState == 3) {
						finishLevel();
						return;
					}
					int result = 0;
					if (screen == 2) {
						result = mainMenu.handleKey(2);
					}
					if (levelState == 1) {
						result = pauseMenu.handleKey(2);
					}
					switch (result) {
						case 2:
							midlet.quit();
							break;
						case 10:
							screen = 4;
							creditsY = screenHeight;
							helpY = screenHeight;
							break;
						case 11:
							screen = 5;
							creditsY = screenHeight;
							break;
						case 20:
							levelState = 0;
							break;
						case 21:
							showMainMenu();
							break;
						case 50:
							startGame();
							break;
						case 100:
							// mainMenu.current is the Sound entry when id 100 comes back, so its
							// label is updated in place. The jingle is stopped first and replayed,
							// which is heard only if sound is now on.
							stopSound(0);
							if (soundOn == 0) {
								soundOn = 1;
							} else {
								soundOn = 0;
							}
							if (soundOn == 0) {
								mainMenu.current.label = "Sound:Off";
							} else {
								mainMenu.current.label = "Sound:On";
							}
							saveSettings();
							playSound(0);
							break;
						default:
							break;
					}
					break;
				}
			case keyRight:
				this.rightHeld = true;
				break;
			case keyLeft:
				leftHeld = true;
				break;
			// Down and up both set the held flags for play and move the menu cursor (1 down, 0 up)
			// on the main menu or while paused.
			case keyDown:
				downHeld = true;
				if (screen == 2) {
					mainMenu.handleKey(1);
				}
				if (levelState == 1) {
					pauseMenu.handleKey(1);
				}
				break;
			case keyUp:
				upHeld = true;
				if (screen == 2) {
					mainMenu.handleKey(0);
				}
				if (levelState == 1) {
					pauseMenu.handleKey(0);
				}
				break;
			// '1' wakes Garfield up
			case KEY_NUM1:
				if (levelState == 0) {
					// Presses count only while asleep. The third wakes Garfield and schedules the
					// next event 150..299 frames away.
					if (action == 9) {
						pressCount++;
					}
					if (pressCount == 3) {
						action = 0;
						nextEvent = 150 + Math.abs(random.nextInt() % 150);
						pressCount = 0;
					}
				}
				break;
			// '3' pets Garfield
			case KEY_NUM3:
				if (levelState == 0) {
					if (action == 10) {
						pressCount++;
					}
					if (pressCount == 3) {
						action = 0;
						nextEvent = 150 + Math.abs(random.nextInt() % 150);
						pressCount = 0;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Releases are ignored on the title screen; everywhere else they clear the held flags that
	 * update reads.
	 */
	public void keyReleased(int keyCode) {
		if (screen == 1) {
			return;
		}
		switch (keyCode) {
			case keyRight:
				rightHeld = false;
				break;
			case keyLeft:
				leftHeld = false;
				break;
			case keyDown:
				downHeld = false;
				break;
			case keyUp:
				upHeld = false;
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the current screen. Help, credits and the Garfield walk cycle advance here, so their
	 * speed follows the paint rate.
	 */
	public void paint(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setFont(font);
		if (loading == 1) {
			graphics.setColor(153, 153, 170);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0, 0, 0);
			graphics.drawString("Loading..", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			painted = 1;
			return;
		}
		graphics.setColor(153, 153, 170);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (screen) {
			case 0:
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				if (introStep == 0) {
					graphics.drawImage(splash1Image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (introStep == 1) {
					graphics.drawImage(splash2Image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (introStep == 2) {
					graphics.drawImage(splash3Image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 1:
				drawMenu(graphics);
				break;
			case 2:
				drawMenu(graphics);
				break;
			case 3:
				// On the summary the game scene is not drawn; the orange fill and the summary
				// replace it.
				if (levelState != 3) {
					drawGame(graphics);
				}
				if (levelState == 2) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0, 0, 0);
					// Black text 1 px down-right, then yellow on top, gives a drop shadow.
					graphics.drawString("Game Over!", (screenWidth >> 1) + 1, (screenHeight >> 1) + 1, Graphics.HCENTER | Graphics.TOP);
					graphics.drawString(new StringBuffer().append("Score: ").append(score).toString(), (screenWidth >> 1) + 1,
							(screenHeight >> 1) + 1 + 30, Graphics.HCENTER | Graphics.TOP);
					graphics.setColor(255, 255, 0);
					graphics.drawString("Game Over!", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
					graphics.drawString(new StringBuffer().append("Score: ").append(score).toString(), screenWidth >> 1,
							(screenHeight >> 1) + 30, Graphics.HCENTER | Graphics.TOP);
					break;
				}
				if (levelState == 1) {
					pauseMenu.draw(graphics);
					break;
				}
				if (levelState == 3) {
					graphics.setColor(253, 196, 1);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					drawLevelDone(graphics);
				}
				break;
			case 4:
				graphics.setColor(255, 255, 255);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawText(graphics, instructionsText, screenWidth >> 1, helpY, Graphics.HCENTER | Graphics.TOP);
				// Scrolls 3 px per paint and restarts from the bottom once every line is above the
				// top.
				helpY -= 3;
				if (helpY < -textLines.size() * graphics.getFont().getHeight()) {
					helpY = screenHeight;
				}
				break;
			case 5:
				drawCredits(graphics, creditsLines, creditsCount);
				break;
			default:
				break;
		}
		painted = 1;
	}

	// Draws the wrapping background and the ground strip
	final void drawBackground(Graphics graphics) {
		// scrollX is folded into 0..worldWidth. For positive offsets the background is drawn in
		// two clipped parts: its tail ends at x = offset, and its start begins there.
		int offset = this.scrollX;
		if (offset < 0) {
			offset += worldWidth;
		}
		if (offset <= 0) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(backgroundImage, 0, 0, 0);
		} else if (offset > 0) {
			// Example with scrollX 50: left is -334, so the first part draws the last 50 px of a
			// one-world-wide image into x 0..49, and the second part starts the image at x 50.
			// With scrollX -10 the offset is 374, and one draw at x -10 fills the screen.
			int left = offset - worldWidth;
			if (left < screenWidth) {
				int clipWidth = offset;
				if (clipWidth > screenWidth) {
					clipWidth = screenWidth;
				}
				graphics.setClip(0, 0, clipWidth, screenHeight);
				graphics.drawImage(backgroundImage, left, 0, 0);
			}
			if (screenWidth - offset > 0) {
				graphics.setClip(offset, 0, screenWidth - offset, screenHeight);
				graphics.drawImage(backgroundImage, worldWidth + left, 0, 0);
			}
		}
		// 32 px ground tiles shifted by offset mod 32; tiles from index -1 to 5 cover the 128 px
		// width for any shift.
		int stripOffset = offset % 32;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		for (int i = -1; i < 6; i++) {
			graphics.drawImage(stripImage, i * 32 + stripOffset, 83, 0);
		}
	}

	final void drawChapman(Graphics graphics) {
		byte frame;
		// While walking, frames 0..2 are used for direction 0 and 3..5 for direction 1. During a
		// catch (action 4 or 5), chapmanAnim is used, and chapmanFrame stays within 0..2 there.
		if (action != 4 && action != 5) {
			if (chapmanDir == 0) {
				frame = (byte) chapmanFrames[chapmanFrame];
			} else {
				frame = (byte) (chapmanFrames[chapmanFrame] + 3);
			}
		} else {
			frame = (byte) chapmanAnim[chapmanDir][chapmanFrame];
		}
		chapmanSprite.draw(graphics, frame, chapmanX, chapmanY, true);
	}

	final void drawGame(Graphics graphics) {
		// Drawn back to front: bins, Chapman and the paw end up in front of Garfield.
		drawBackground(graphics);
		drawOdie(graphics);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawActors(graphics);
		drawGarfield(graphics);
		drawEffects(graphics);
		drawChapman(graphics);
		drawTrash(graphics);
		drawPaw(graphics);
		if (levelState == 0) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(barImage, 0, 108, 0);
			// HUD: the wanted item is the rightmost icon (x 80) and later ones go left. Time is
			// zero-padded to 3 digits and score to 4, and each digit is a frame of the numbers
			// sprite.
			itemsSprite.draw(graphics, (byte) itemQueue[0], 80, 110, false);
			itemsSprite.draw(graphics, (byte) itemQueue[1], 59, 110, false);
			itemsSprite.draw(graphics, (byte) itemQueue[2], 38, 110, false);
			String time = new StringBuffer().append(timeLeft).toString();
			int timePadding = 3 - time.length();
			for (int k = 0; k < timePadding; k++) {
				time = new StringBuffer().append("0").append(time).toString();
			}
			for (int k = 0; k < 3; k++) {
				byte digit = (byte) (time.charAt(k) - '0');
				numbersSprite.draw(graphics, digit, 103 + k * 6, 118, false);
			}
			String points = new StringBuffer().append(score).toString();
			int pointsPadding = 4 - points.length();
			for (int k = 0; k < pointsPadding; k++) {
				points = new StringBuffer().append("0").append(points).toString();
			}
			for (int k = 0; k < 4; k++) {
				byte digit = (byte) (points.charAt(k) - '0');
				numbersSprite.draw(graphics, digit, 7 + k * 6, 118, false);
			}
			return;
		}
	}

	final void drawGarfield(Graphics graphics) {
		byte frame = 0;
		int showDown = 0;
		switch (action) {
			// Standing and walking use frames 0..2 facing right and 3..5 facing left. The walk
			// index moves every second paint through 0,1,2,1.
			case 0:
				if (facing == 0) {
					frame += 3;
				}
				if (levelState == 0) {
					if (!leftHeld && !this.rightHeld) {
						frame += walkFrames[1];
					} else {
						if (++walkTick == 2) {
							if (++walkIndex >= 4) {
								walkIndex = 0;
							}
							walkTick = 0;
						}
						frame += walkFrames[walkIndex];
					}
				}
				if (levelState == 1) {
					frame = 1;
					if (facing == 0) {
						frame += 3;
					}
				}
				break;
			case 1:
			case 6:
			case 8:
				// During the last four ticks of a hop into a bin, a separate image replaces the
				// sprite.
				if (action == 6 && actionTimer < 5) {
					showDown = 1;
				}
				frame = 10;
				if (facing == 0) {
					frame += 2;
				}
				// Jump frames are 10/11 facing right and 12/13 facing left; the second frame shows
				// once actionTimer drops below 5.
				if (actionTimer < 5) {
					frame++;
				}
				break;
			case 2:
				frame = 6;
				if (facing == 0) {
					frame += 2;
				}
				if ((frameCount >> 1) % 2L == 0L) {
					frame++;
				}
				break;
			case 3:
				if (facing == 0) {
					frame = 14;
					break;
				}
				frame = 15;
				break;
			case 4:
				frame = 1;
				if (facing == 0) {
					frame += 3;
				}
				break;
			// Not drawn while caught-and-hidden (5) or inside a bin (7).
			case 5:
				return;
			case 7:
				return;
			case 9:
				frame = 16;
				// Asleep alternates frames 16/17 and thinking alternates 18/19, switching every
				// two frames.
				if (frameCount % 4L < 2L) {
					frame++;
				}
				break;
			case 10:
				frame = 18;
				if (frameCount % 4L < 2L) {
					frame++;
				}
				break;
			default:
				break;
		}
		if (showDown == 0) {
			garfieldSprite.draw(graphics, frame, garfieldX, garfieldY, true);
		} else {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(downImage, garfieldX, garfieldY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	final void drawEffects(Graphics graphics) {
		Math.abs(random.nextInt() % 100);
		graphics.setColor(255, 255, 255);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		switch (action) {
			case 9:
				{
					byte frame = 3;
					if (frameCount % 4L < 2L) {
						frame += 3;
					}
					// Draws 3 - pressCount effect frames 5 px apart, so each wake-up press removes
					// one; the base frame alternates between 3 and 6.
					for (int k = 2 - pressCount; k >= 0; k--) {
						fxSprite.draw(graphics, (byte) (frame + k), garfieldX + k * 5, garfieldY - 5, true);
					}
					break;
				}
			case 10:
				{
					// The thought effect frame is 2 - pressCount, so it changes with each petting
					// press.
					byte frame = (byte) (2 - pressCount);
					fxSprite.draw(graphics, frame, garfieldX, garfieldY - 20, true);
					break;
				}
			default:
				break;
		}
	}

	final void drawActors(Graphics graphics) {
		for (int i = 0; i < actorCount; i++) {
			switch (actors[i].type) {
				case 2:
					graphics.drawImage(lasagnaImage, actors[i].x, actors[i].y, Graphics.HCENTER | Graphics.VCENTER);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					{
						// Item kinds map straight to item sprite frames: type 3..8 gives frames
						// 0..5.
						itemsSprite.draw(graphics, (byte) (actors[i].type - 3), actors[i].x, actors[i].y, true);
						break;
					}
				default:
					break;
			}
		}
	}

	// Level summary; counts the collected items up one per frame
	void drawLevelDone(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0, 0, 0);
		graphics.drawString("Level done!", (screenWidth >> 1) + 1, 11, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(255, 255, 0);
		graphics.drawString("Level done!", screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
		// Three rows 16 px apart from y 30. Even kinds sit in the left column (x 20) and odd kinds
		// in the right (x 70).
		for (int i = 0; i < 6; i += 2) {
			itemsSprite.draw(graphics, (byte) i, 20, i * 8 + 30, false);
			itemsSprite.draw(graphics, (byte) (i + 1), 70, i * 8 + 30, false);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < 6; i += 2) {
			graphics.setColor(0, 0, 0);
			graphics.drawString(new StringBuffer().append(" x ").append(shownCollected[i]).toString(), 41, i * 8 + 30 + 1, 0);
			graphics.setColor(255, 255, 0);
			graphics.drawString(new StringBuffer().append(" x ").append(shownCollected[i]).toString(), 40, i * 8 + 30, 0);
			graphics.setColor(0, 0, 0);
			graphics.drawString(new StringBuffer().append(" x ").append(shownCollected[i + 1]).toString(), 91, i * 8 + 30 + 1, 0);
			graphics.setColor(255, 255, 0);
			graphics.drawString(new StringBuffer().append(" x ").append(shownCollected[i + 1]).toString(), 90, i * 8 + 30, 0);
		}
		// The bonus shown is the running total of the counted-up figures; finishLevel pays from
		// the real counts.
		int bonus = 0;
		for (int i = 0; i < 6; i++) {
			bonus += shownCollected[i] * itemValue;
		}
		graphics.setColor(0, 0, 0);
		graphics.drawString(new StringBuffer().append("Bonus: ").append(bonus).toString(), (screenWidth >> 1) + 1, 91, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(255, 255, 0);
		graphics.drawString(new StringBuffer().append("Bonus: ").append(bonus).toString(), screenWidth >> 1, 90, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(0, 0, 0);
		graphics.drawString(new StringBuffer().append("Timebonus: ").append(timeLeft).toString(), (screenWidth >> 1) + 1, 101, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(255, 255, 0);
		graphics.drawString(new StringBuffer().append("Timebonus: ").append(timeLeft).toString(), screenWidth >> 1, 100, Graphics.HCENTER | Graphics.TOP);
		int counting = 0;
		// Raises only the first kind still below its real count, by one per paint. Counts 2,1 take
		// three paints, and the paint after that sets bonusPhase to 1.
		if (bonusPhase == 0) {
			for (int i = 0; i < 6; i++) {
				if (shownCollected[i] < collected[i]) {
					shownCollected[i]++;
					counting = 1;
					break;
				}
			}
			if (counting == 0) {
				bonusPhase = 1;
			}
			return;
		}
	}

	final void drawMenu(Graphics graphics) {
		graphics.setColor(253, 196, 1);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuBackImage, 0, 0, 0);
		if (screen != 1) {
			mainMenu.draw(graphics);
			graphics.setColor(255, 255, 255);
			graphics.drawString(new StringBuffer().append("Best: ").append(bestScore).toString(), screenWidth >> 1, 115, Graphics.HCENTER | Graphics.TOP);
		}
		// The title prompt blinks, showing on every even frame after frame 50.
		if (screen == 1 && (frameCount > 50L && frameCount % 2L == 0L)) {
			graphics.setColor(255, 255, 255);
			graphics.drawString("Press", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("a key", screenWidth >> 1, (screenHeight >> 1) + graphics.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
		}
	}

	// Odie in his cage, or running away after being freed
	final void drawOdie(Graphics graphics) {
		byte frame = 0;
		switch (odieState) {
			case 1:
				{
					cageSprite.draw(graphics, (byte) 0, odieX, odieY, true);
					break;
				}
			case 2:
				{
					if (odieFacing == 0) {
						frame += 3;
					}
					// Running frames are 0..2, or 3..5 when odieFacing is 0.
					byte runFrame = (byte) (frame + odieFrame);
					odieSprite.draw(graphics, runFrame, odieX, odieY, true);
					if (effectFrames > 0) {
						// The cage-break effect plays cage frames 1, 2, 3 as effectFrames counts
						// from 3 down to 1.
						cageSprite.draw(graphics, (byte) (4 - effectFrames), effectX, effectY, true);
						effectFrames--;
					}
					break;
				}
			default:
				break;
		}
	}

	final void drawPaw(Graphics graphics) {
		pawSprite.draw(graphics, (byte) pawFrame, pawX, pawY, true);
	}

	final void drawCredits(Graphics graphics, String[][] lines, int count) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Line i is placed at i * lineHeight + creditsY. With 19 lines of 12 px, the block wraps
		// back to the bottom once creditsY passes -228.
		for (int i = 0; i < count; i++) {
			String style = lines[i][0];
			if (style == "1") {
				graphics.setColor(255, 255, 0);
			}
			if (style == "2") {
				graphics.setColor(230, 230, 230);
			}
			if (style == "3") {
				graphics.setColor(250, 250, 250);
			}
			graphics.drawString(lines[i][1], screenWidth >> 1, i * lineHeight + creditsY, Graphics.HCENTER | Graphics.TOP);
		}
		creditsY -= 3;
		if (creditsY < -count * lineHeight) {
			creditsY = screenHeight;
		}
	}

	final void drawTrash(Graphics graphics) {
		for (int i = 0; i < 3; i++) {
			// Bins are placed at trashX minus half the bin width.
			if (i == selectedBin && action == 7) {
				trashSprite.draw(graphics, (byte) 1, trashX[i] - (trashWidth >> 1), trashY, true);
			} else {
				trashSprite.draw(graphics, (byte) 0, trashX[i] - (trashWidth >> 1), trashY, true);
			}
		}
	}

	public final void run() {
		while (running != 0) {
			frameTime = frameStart;
			frameStart = System.currentTimeMillis();
			painted = 0;
			// Update is skipped while art is loading, but the repaint still happens so the loading
			// screen stays up.
			if (loading == 0) {
				update();
			}
			repaint();
			serviceRepaints();
			// Spins until paint has run, so update never races ahead of drawing.
			while (painted == 0) {
				Thread.yield();
			}
			try {
				frameTime = System.currentTimeMillis() - frameStart;
				// Frames are held to at least 100 ms: a 30 ms frame sleeps 70 ms. Frames of 100 ms
				// and over get no sleep.
				if (frameTime < 100L) {
					Thread.sleep(100L - frameTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only once running drops to 0.
		midlet.notifyDestroyed();
		midlet.destroyApp(true);
	}

	final void updateChapman() {
		// Chapman walks at 2 px per frame, except while paused or during a catch; his walk frame
		// advances every second tick through 0..3.
		if (levelState != 1 && action != 4 && action != 5) {
			if (chapmanDir == 0) {
				chapmanX += chapmanSpeed;
			} else {
				chapmanX -= chapmanSpeed;
			}
			if (++chapmanTick % 2 == 0) {
				chapmanTick = 0;
				if (++chapmanFrame == 4) {
					chapmanFrame = 0;
				}
			}
			// Chapman may turn only on every 60th frame, and only while fully off screen; the turn
			// toggles his direction between 0 and 1.
			if (frameCount % 60L == 0L && (chapmanX < -(chapmanWidth >> 1) || chapmanX > (chapmanWidth >> 1) + screenWidth) && ++chapmanDir == 2) {
				chapmanDir = 0;
			}
		}
		// The catch animation steps every second tick. When chapmanFrame reaches 2, Garfield's
		// action becomes 5 and he is no longer drawn.
		if (action == 4 && ++chapmanTick % 2 == 0) {
			chapmanTick = 0;
			if (chapmanFrame < 2) {
				chapmanFrame++;
				if (chapmanFrame == 2) {
					action = 5;
				}
			}
		}
	}

	final void updateGarfield() {
		int lift = 0;
		if (levelState == 0) {
			// actionTimer counts down every frame, and keeps going negative while idle.
			actionTimer--;
			// nextEvent counts down whenever Garfield is not asleep or thinking, but the nap or
			// thought (action 9 or 10, at random) starts only on an idle frame.
			if (action != 9 && action != 10 && --nextEvent <= 0 && action == 0) {
				action = 9 + Math.abs(random.nextInt() % 2);
			}
			// An action ends when its timer runs out. A bin hop becomes hiding (7) and adds 0 or 5
			// points. Hiding, sleep and thinking persist until a key ends them.
			if (actionTimer < 0) {
				if (action == 6) {
					action = 7;
					score += Math.abs(random.nextInt() % 2) * 5;
				} else if (action != 7 && action != 9 && action != 10) {
					action = 0;
				}
			}
			if (actionTimer >= 0) {
				// A jump drifts jumpDrift (6) px per frame in the facing direction. The height
				// follows FixedMath.sin of the elapsed fraction in 16.16 fixed point, scaled by
				// jumpHeight.
				if (action == 1) {
					if (facing == 0) {
						scroll(jumpDrift);
					} else {
						scroll(-jumpDrift);
					}
					lift = FixedMath.sin(FixedMath.div(jumpTime - actionTimer << 16, jumpTime << 16) >> 7) * jumpHeight >> 16;
					garfieldY = screenHeight - (garfieldHeight >> 1) - floorOffset - lift;
				}
				// Eating adds a point on each even frame while the timer runs from eatTime down to
				// 0.
				if (action == 2 && frameCount % 2L == 0L) {
					score++;
				}
				// Odie is freed on the final tick of the catch, adding bonusPoints (30) and
				// starting the cage-break effect at his spot.
				if (action == 3 && actionTimer == 0) {
					odieState = 2;
					effectX = odieX;
					effectY = odieY;
					effectFrames = 3;
					score += bonusPoints;
				}
				if (action == 6) {
					lift = FixedMath.sin(FixedMath.div((jumpTime >> 1) - actionTimer << 16, jumpTime >> 1 << 16) >> 7) * (jumpHeight >> 1) >> 16;
					garfieldY = screenHeight - (garfieldHeight >> 1) - floorOffset - lift;
				}
				if (action == 8) {
					lift = FixedMath.sin(FixedMath.div((jumpTime >> 1) - actionTimer << 16, jumpTime >> 1 << 16) >> 7) * (jumpHeight >> 1) >> 16;
					garfieldY = screenHeight - (garfieldHeight >> 1) - floorOffset - lift;
				}
			}
			// Collisions are skipped during the bin actions 6..8, which is how hiding in a bin
			// avoids Chapman.
			if (action < 6 || action > 8) {
				// lift is nonzero only on a jump frame, so Chapman is cleared only when a jump is
				// at least 20 px high. Chapman turns to face Garfield, and the level ends.
				if (lift < 20 && Math.abs(garfieldX - chapmanX) < 20) {
					if (garfieldX - chapmanX < 0) {
						chapmanDir = 1;
					} else {
						chapmanDir = 0;
					}
					levelState = 2;
					action = 4;
					chapmanFrame = 0;
					chapmanTick = 0;
					playSound(1);
				}
				for (int i = 0; i < actorCount; i++) {
					// Items (type > 2) within 10 px across and 20 px vertically are picked up. The
					// wanted one shifts the queue, appends a random kind and adds 20 time, capped
					// at 900. Any other kind costs 10, and ends the game below 0.
					if (actors[i].type > 2 && (Math.abs(garfieldX - actors[i].x) < 10 && Math.abs(garfieldY - actors[i].y) < 20)) {
						if (actors[i].type == itemQueue[0] + 3) {
							itemQueue[0] = itemQueue[1];
							itemQueue[1] = itemQueue[2];
							itemQueue[2] = Math.abs(random.nextInt() % 6);
							timeLeft += itemTime;
							if (timeLeft > maxTime) {
								timeLeft = maxTime;
							}
						} else {
							timeLeft -= wrongPenalty;
							if (timeLeft < 0) {
								levelState = 2;
							}
						}
						collected[actors[i].type - 3]++;
						actors[i].type = 0;
					}
				}
				return;
			}
		}
	}

	final void updateOdie() {
		// After the delay, Odie appears caged off screen to the right, at 128 + 14 + 0..241, which
		// is 142..383. He copies Garfield's facing as his run direction.
		if (odieState == 0 && odieDelay > 0) {
			odieDelay--;
			if (odieDelay == 0) {
				odieState = 1;
				odieX = screenWidth + (odieWidth >> 1) + Math.abs(random.nextInt() % (worldWidth - (odieWidth >> 1) - screenWidth));
				odieFacing = facing;
				odieFrame = 0;
				odieTick = 0;
			}
			return;
		}
		if (odieState == 2) {
			if (++odieTick >= 2) {
				if (++odieFrame >= 3) {
					odieFrame = 0;
				}
				odieTick = 0;
			}
			// A freed Odie runs 4 px per frame. Once off either edge he disappears, and a new cage
			// comes after 20..29 frames.
			if (odieFacing == 0) {
				odieX += odieSpeed;
			} else {
				odieX -= odieSpeed;
			}
			if (odieX < -(odieWidth >> 1) || odieX > screenWidth + (odieWidth >> 1)) {
				odieState = 0;
				odieDelay = 20 + Math.abs(random.nextInt() % 10);
			}
		}
	}

	// Moves the paw and spawns lasagna and items
	final void updatePaw() {
		// The paw moves left 6 px per frame and jumps a world width ahead once its centre passes
		// -45.
		pawX -= pawSpeed;
		if (pawX < -(pawWidth >> 1)) {
			pawX += worldWidth;
		}
		if (++pawTick % 2 == 0) {
			pawTick = 0;
			if (++pawFrame == 3) {
				pawFrame = 0;
			}
		}
		// When the countdown reaches 0, a lasagna drops at the paw's x on the floor line (y 86).
		// The countdown is rearmed to 20..49 only while fewer than 5 lasagnas exist.
		if (lasagnaDelay > 0) {
			lasagnaDelay--;
			if (lasagnaDelay == 0) {
				int slot = findFreeActor();
				actors[slot].active = true;
				actors[slot].timer = lasagnaTime;
				actors[slot].type = 2;
				actors[slot].x = pawX;
				actors[slot].y = screenHeight - floorOffset;
			}
		}
		if (lasagnaDelay == 0 && countActors(2) < maxLasagnas) {
			lasagnaDelay = 20 + Math.abs(random.nextInt() % 30);
		}
		// Every 60 frames, if fewer than 3 items are out, one of the currently wanted kind
		// appears. It is placed 64..95 px to a random side of Garfield: with garfieldX 64, that is
		// x 128..159 or -31..0.
		if (frameCount % 60L == 0L && countOtherActors(2) < 3) {
			int slot = findFreeActor();
			actors[slot].active = true;
			actors[slot].timer = 50;
			actors[slot].type = itemQueue[0];
			actors[slot].type += 3;
			int direction = 1;
			if (Math.abs(random.nextInt() % 4) < 2) {
				direction = -1;
			}
			actors[slot].x = garfieldX + direction * ((screenWidth >> 1) + Math.abs(random.nextInt() % (screenWidth >> 2)));
			actors[slot].y = 80;
		}
	}
}
