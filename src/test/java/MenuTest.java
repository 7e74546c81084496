/*
 * Walks the main menu of a canvas from Host.menu. UP from the first item wraps to Quit, FIVE opens
 * a submenu and its Main Menu entry returns, and Yes under Quit destroys the MIDlet.
 * MicroEmulator's MIDletBridge context turning null is how the quit is detected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void menuWrapsOpensSubmenusAndQuits() throws Exception {
        Host.start();
        GarfieldCanvas c = Host.menu();
        Menu menu = c.mainMenu;
        Host.press(c, Host.UP);
        assertEquals("Quit", menu.current.label);
        Host.press(c, Host.DOWN);
        assertEquals("Start Game", menu.current.label);
        Host.press(c, Host.DOWN);
        Host.press(c, Host.FIVE);
        assertTrue(Host.frame(c).strings.contains("Options"));
        Host.press(c, Host.DOWN);
        assertEquals("Main Menu", menu.current.label);
        Host.press(c, Host.FIVE);
        assertEquals("Options", menu.current.label);
        // Two UPs from Options wrap past Start Game to Quit.
        Host.press(c, Host.UP);
        Host.press(c, Host.UP);
        Host.press(c, Host.FIVE);
        assertEquals("Yes", menu.current.label);
        // The item below Yes goes back to Quit without quitting.
        Host.press(c, Host.DOWN);
        Host.press(c, Host.FIVE);
        assertEquals("Quit", menu.current.label);
        // Yes quits: the host destroys the MIDlet.
        assertNotNull(MIDletBridge.getMIDletContext());
        Host.press(c, Host.FIVE);
        Host.press(c, Host.FIVE);
        assertNull(MIDletBridge.getMIDletContext());
    }
}
