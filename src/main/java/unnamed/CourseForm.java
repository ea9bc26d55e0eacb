/*
 * Collects a golf course's name, unit of measure, hole count, address and phone in a form. On Next
 * or Save it either builds a new HoleLayout or updates the course already set on the form. It then
 * dispatches action 228 with the course and 203 as the next action. Back leads to action 201 when
 * no course is set, or to 203 with the course otherwise. An empty name shows an error and
 * dispatches nothing.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

public final class CourseForm implements CommandListener {

  private WindowControl navigator;

  Form form;
  TextField nameField;
  TextField phoneField;
  TextField addressField;
  ChoiceGroup unitChoice;
  ChoiceGroup holesChoice;
  /**
   * Null means a new course is created on Next; a course set here beforehand is updated in place
   * instead.
   */
  Course course;

  private Command backCommand;
  Command nextCommand;
  Command saveCommand;

  public CourseForm(WindowControl navigator) {
    this.navigator = navigator;

    nameField = new TextField(I18n.translate("l.name"),
      null, 40, TextField.ANY
    );

    addressField = new TextField(I18n.translate("l.address"),
      null, 60, TextField.ANY
    );

    phoneField = new TextField(I18n.translate("l.phone"),
      null, 20, TextField.PHONENUMBER
    );

    // Index 0 becomes unit 'm' and index 1 becomes 'y' in commandAction.
    String [] choices = new String [] {
      I18n.translate("l.meters"),
      I18n.translate("l.yards")
    };

    // These strings are parsed with Byte.parseByte, so they must stay plain numbers below 128.
    String [] holeChoices = new String [] {
      "18", "9", "6"
    };

    unitChoice = new ChoiceGroup(I18n.translate("l.unit of measure"),
      ChoiceGroup.POPUP, choices, null
    );

    holesChoice = new ChoiceGroup(I18n.translate("l.holes"),
      ChoiceGroup.POPUP, holeChoices, null
    );

    form = new Form(I18n.translate("t.course"));
    form.append(nameField);
    form.append(unitChoice);
    form.append(holesChoice);
    form.append(addressField);
    form.append(phoneField);

    nextCommand = new Command(I18n.translate("a.next"), Command.SCREEN, 0);
    // Only Next is added to the form, but commandAction treats Save in exactly the same way.
    saveCommand = new Command(I18n.translate("a.save"), Command.SCREEN, 0);
    backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);

    form.addCommand(backCommand);
    form.addCommand(nextCommand);

    form.setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable screen) {
    if (command == nextCommand || command == saveCommand) {
      String name = nameField.getString();
      if (name != null && name.length() > 0) {
        if (this.course == null) {
          this.course = new HoleLayout(
            nameField.getString(),
            addressField.getString(),
            phoneField.getString(),
            unitChoice.getSelectedIndex() == 0 ? 'm' : 'y',
            Byte.parseByte(
              holesChoice.getString(holesChoice.getSelectedIndex())
            )
          );
        } else {
          // A " (private)" suffix survives renaming: typing "Lakeside North" for "Lakeside
          // (private)" gives "Lakeside North (private)". The hole count is only used when creating
          // a course.
          if (this.course.name.endsWith(" (private)")) {
            this.course.name = new StringBuffer()
              .append(nameField.getString())
              .append(" (private)")
              .toString();
          } else {
            this.course.name = nameField.getString();
          }
          // The address field goes into region and the phone field into location.
          this.course.region = addressField.getString();
          this.course.location = phoneField.getString();
          this.course.unitType =
            unitChoice.getSelectedIndex() == 0 ? 'm' : 'y';
        }
        ArgMap roundArgs = new ArgMap();
        roundArgs.set("Course", this.course);
        roundArgs.set(
          "NextAction",
          new Integer(203)
        );
        navigator.dispatchAction(228, roundArgs);
      } else {
        navigator.showError(
          I18n.translate("t.missing input"),
          I18n.translate("i.name must be filled in")
        );
      }
    }

    if (command == backCommand) {
      if (this.course == null) {
        navigator.dispatchAction(201, null);
      } else {
        ArgMap courseArgs = new ArgMap();
        courseArgs.set("Course", this.course);
        navigator.dispatchAction(203, courseArgs);
      }
    }
  }
}
