public class Timer {
    public int type = 0;
    public int timer;
    public int x;
    public int y;
    public boolean active;

    public Timer() {
        timer = 0;
        x = 0;
        y = 0;
        active = false;
    }

    /**
     * x moves back by the amount only when it is above the amount, or forward by it when below
     * -10. Nothing changes while the slot is free (type 0).
     */
    public void wrap(int amount) {
        if (type == 0) {
            return;
        }
        if (x > amount) {
            x -= amount;
        } else if (x < -10) {
            x = x + amount;
        }
    }

    public void scroll(int amount) {
        if (type == 0) {
            return;
        }
        x = x + amount;
    }

    /**
     * The timer counts down only while active, and it frees the slot (type 0) when it reaches zero.
     */
    public void update() {
        if (active && timer > 0) {
            timer--;
            if (timer == 0) {
                type = 0;
            }
        }
    }
}
