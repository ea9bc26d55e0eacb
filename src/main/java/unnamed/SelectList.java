/*
 * Shows a MenuModel as an LCDUI List and turns one command press into one dispatchAction call on
 * the parent WindowControl, with an action code and a Message. show builds the list and its
 * commands, and commandAction relies on the list, menu, mode and commands that show set. In
 * MULTIPLE mode every checked string is passed on. Otherwise the single selection either fires the
 * item's own tag and target, or sends the selected string and index. Hidden commands and
 * setCurrentIndex each start a SelectionWatcher thread.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SelectList
  implements CommandListener
{
  private WindowControl parent;
  List list;
  private int mode;
  private MenuModel menu;
  CommandEntry[] commands;
  protected boolean finished = false;
  private boolean busy = false;
  /**
   * Set by setCurrentIndex just before it starts a watcher thread.
   */
  int currentIndex = 0;

  public SelectList(WindowControl wc)
  {
    this.parent = wc;
  }

  public final void show(MenuModel menu, String title, int mode) {
    this.mode = mode;
    this.menu = menu;
    // Each call builds a new List and replaces the previous one.
    this.list = new List(title, mode);
    this.list.setCommandListener(this);
    MenuItem[] items = menu.getItems();
    if (items != null) {
      boolean hasRoot = false;

      for (int i = 0; i < items.length; i++) {
        this.list.append(items[i].label, items[i].icon);
        // Items marked true start out selected.
        if ((items[i].marked != null) && (items[i].marked.booleanValue()))
          this.list.setSelectedIndex(i, true);
        // SELECT_COMMAND is added to the menu at most once per call, on the first item that has a
        // tag; commandAction then uses that item's tag and target.
        if ((!hasRoot) && (items[i].tag != null)) {
          menu.addCommand(List.SELECT_COMMAND, 0);
          hasRoot = true;
        }
      }
    }
    this.commands = menu.getCommands();
    if (this.commands != null)
      for (int i = 0; i < this.commands.length; i++) {
        // SELECT_COMMAND is not added to the List itself, since an implicit List fires it when an
        // item is chosen. Hidden commands stay off the screen.
        if ((this.commands[i].command != List.SELECT_COMMAND) && (!this.commands[i].hidden))
          this.list.addCommand(this.commands[i].command);
        // Each hidden command starts its own watcher thread.
        if (this.commands[i].hidden)
          startWorker();
      }
  }

  public final List getList()
  {
    return this.list;
  }

  public final void setCurrentIndex(int idx) {
    this.currentIndex = idx;
    startWorker();
  }

  private void startWorker()
  {
    new Thread(new SelectionWatcher(this)).start();
    // busy is cleared right after the thread starts, without waiting for it.
    this.busy = false;
  }

  public final void commandAction(Command c, Displayable d)
  {
    // The command is matched by reference against the array from show; a command that is not in it
    // is ignored.
    for (int i = 0; i < this.commands.length; i++) {
      if (c == this.commands[i].command)
      {
        int code = 0;
        Message cd = null;
        // Every checked string is collected in list order, and names is sized by the count
        // getSelectedFlags returns.
        if (this.mode == List.MULTIPLE) {
          boolean[] siArray = new boolean[this.list.size()];
          int cnt = this.list.getSelectedFlags(siArray);
          String[] names = new String[cnt];
          int n = 0;
          for (int j = 0; j < siArray.length; j++) {
            if (siArray[j]) {
              names[n] = this.list.getString(j);
              Log.log(new StringBuffer().append("Selected string: ").append(names[n]).toString());
              n++;
            }
          }
          code = this.commands[i].actionId;
          if (this.commands[i].target == null) {
            cd = new MessageItem(names);
          }
          else
            cd = new MessageItem(names, this.commands[i].target);
        }
        else {
          int si = this.list.getSelectedIndex();
          // With no selection the method returns without dispatching, and finished stays false.
          if ((si < 0) || (si >= this.list.size())) return;
          if (c == List.SELECT_COMMAND)
          {
            Log.log("SelectList.commandAction: SELECT_COMMAND");
            MenuItem itm = this.menu.getItem(si);
            // A tagged item dispatches its own tag as the code and its own target; an untagged one
            // sends the command's action id with the selected string.
            if (itm.tag != null) {
              cd = itm.target;
              code = itm.tag.intValue();
            }
            else {
              String val = this.list.getString(si);
              code = this.commands[i].actionId;
              cd = new MessageItem(val);
            }

          }
          else
          {
            ArgMap as;
            Log.log("SelectList.commandAction:  not SELECT_COMMAND");
            if (this.commands[i].target != null) {
              code = this.commands[i].actionId;
              cd = this.commands[i].target;
              // An ArgMap target is changed in place, so the same object carries the latest
              // selection each time the command fires.
              if ((cd instanceof ArgMap)) {
                ((ArgMap)cd).set("SelectString", this.list.getString(si));
                ((ArgMap)cd).set("SelectIndex", new Integer(si));
              }
            }
            else {
              code = this.commands[i].actionId;
              as = new ArgMap();
              as.set("SelectString", this.list.getString(si));
              as.set("SelectIndex", new Integer(si));
              cd = as;
            }
          }
        }
        // finished is set before dispatching, so it is already true while the parent handles the
        // action.
        this.finished = true;
        this.parent.dispatchAction(code, cd);
        return;
      }
    }
  }
}
