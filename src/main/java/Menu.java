import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class Menu {
    MenuItem current;
    MenuItem root;
    GarfieldCanvas host;

    // dir: 0 moves up, 1 moves down, 2 selects the current item
    public int handleKey(int dir) {
        if (current == null) {
            return 0;
        }
        // Moving up from the first sibling wraps to the last one.
        if (dir == 0) {
            MenuItem parent = current.parent;
            int j = parent.children.indexOf(current);
            if (--j == -1) {
                j = parent.children.size() - 1;
            }
            current = (MenuItem) parent.children.elementAt(j);
        }
        // Moving down from the last sibling wraps to the first one.
        if (dir == 1) {
            MenuItem parent = current.parent;
            int k = parent.children.indexOf(current);
            k++;
            if (k == parent.children.size()) {
                k = 0;
            }
            current = (MenuItem) parent.children.elementAt(k);
        }
        // Action -1 steps back to the parent, and stepping back to the root, which has no parent,
        // exits the application.
        // Action 1 opens a submenu at its first child, so that child must exist. Any other action
        // is returned to the caller, and 0 means nothing was chosen.
        if (dir == 2) {
            if (current.action == -1) {
                current = current.parent;
                if (current.parent == null) {
                    System.exit(0);
                }
                return 0;
            }
            if (current.action == 1) {
                current = (MenuItem) current.children.elementAt(0);
                return 0;
            } else {
                return current.action;
            }
        }
        return 0;
    }

    public Menu(GarfieldCanvas canvas) {
        current = null;
        root = new MenuItem();
        host = canvas;
    }

    /**
     * The parent's label is drawn as a header at y 45. Items start at y 60, one every 10 pixels,
     * and the current item is highlighted.
     */
    public void draw(Graphics g) {
        g.setClip(0, 0, host.screenWidth, host.screenHeight);
        int fontHeight = 10;
        int verticalOffset = 45;
        g.setColor(100, 50, 0);
        g.fillRect(0, verticalOffset, host.screenWidth, fontHeight);
        g.setColor(255, 255, 0);
        g.drawString(current.parent.label, host.screenWidth >> 1, verticalOffset, Graphics.HCENTER | Graphics.TOP);
        g.setColor(255, 255, 255);
        int j = 60;
        MenuItem menuitem;
        for (Enumeration items = current.parent.children.elements(); items.hasMoreElements(); j += fontHeight) {
            menuitem = (MenuItem) items.nextElement();
            if (menuitem == current) {
                g.setColor(150, 100, 0);
                g.fillRect(0, j, host.screenWidth, fontHeight);
                g.setColor(255, 255, 255);
                g.drawString(menuitem.label, host.screenWidth >> 1, j, Graphics.HCENTER | Graphics.TOP);
                continue;
            }
            g.setColor(255, 255, 255);
            g.drawString(menuitem.label, host.screenWidth >> 1, j, Graphics.HCENTER | Graphics.TOP);
        }

    }
}
