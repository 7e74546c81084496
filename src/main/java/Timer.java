public class Timer {
    public int enabled = 0;
    public int remaining;
    public int offset;
    public int limit;
    public boolean running;

    public Timer() {
        remaining = 0;
        offset = 0;
        limit = 0;
        running = false;
    }

    /**
     * The offset moves toward zero only when it is above the amount or below -10. Nothing changes
     * while the timer is disabled.
     */
    public void decay(int amount) {
        if (enabled == 0) {
            return;
        }
        if (offset > amount) {
            offset -= amount;
        } else if (offset < -10) {
            offset = offset + amount;
        }
    }

    public void push(int amount) {
        if (enabled == 0) {
            return;
        }
        offset = offset + amount;
    }

    /**
     * The timer counts down only while running, and it disables itself when it reaches zero.
     */
    public void tick() {
        if (running && remaining > 0) {
            remaining--;
            if (remaining == 0) {
                enabled = 0;
            }
        }
    }
}
