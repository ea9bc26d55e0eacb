/*
 * Public holder for one menu entry's label, icon, Integer tag, Message target and optional Boolean
 * mark; the MenuModel argument is ignored, and the five-argument constructor leaves marked null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem {
    public String label;
    public Image icon;
    public Integer tag;
    public Message target;
    public Boolean marked;

    public MenuItem(MenuModel menuModel, String text, Image image, Integer action, Message msg) {
        label = text;
        icon = image;
        tag = action;
        target = msg;
    }

    public MenuItem(MenuModel menuModel, String text, Image image, Integer action, Message msg, Boolean flag) {
        label = text;
        icon = image;
        tag = action;
        target = msg;
        marked = flag;
    }
}
