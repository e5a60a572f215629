/*
 * Builds modal dialog panels: a sized, padded container holding an optional caption and a content
 * form, with commands attached as decorations, then laid out, centred on screen and handed to
 * FocusAnimator as the focused panel. Static factories assemble the content and commands for each
 * dialog kind. createByType maps numeric types to two-button dialogs or to a text-entry dialog
 * built by createFull. The text-entry variant keeps its action item and input field so that
 * onAction can append the chosen entry to the action item's caption.
 */
package app.ui;

import app.Item;
import app.LabelPair;
import app.ScrollingText;
import app.Spacer;
import app.WrappedText;
import Gameplay.FocusAnimator;
import Gameplay.MainCanvas;
import Gameplay.level.GameScene;
import gfx.Font;
import gfx.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public final class Dialog extends Panel {
    /**
     * Entry list of the text-entry dialog; set only by createFull's input branch and read in
     * onAction.
     */
    private WrappedText inputField;
    /**
     * Item whose caption grows as entries are chosen; set together with inputField.
     */
    private Item inputItem;
    /**
     * Type codes accepted by createTyped; any other value yields a dialog without commands.
     */
    public static byte TYPE_INFO = 1;
    private static byte TYPE_WARNING = 2;
    private static byte TYPE_ERROR = 3;

    public Dialog() {
    }

    /**
     * Order matters here: the caption's height feeds the content's height limit, commands are
     * attached before layout, and centring uses the laid-out size, so the offsets are set last.
     */
    private Dialog(Command[] commands, Widget content, String message, int backgroundColor) {
        this.kind = Widget.KIND_BUTTON;
        // Width and height cap follow the screen: on a 240x320 screen the dialog is 216 wide with
        // a 224-pixel height cap.
        this.setWidth(MainCanvas.screenWidth * 9 / 10);
        this.setMaxHeight(MainCanvas.screenHeight * 7 / 10);
        this.setPadding(4);
        this.fillColor = backgroundColor;
        Item caption = new Item((byte) 0);
        caption.font = Font.getFont((byte) 1);
        caption.fillColor = backgroundColor;
        caption.setPadding(2);
        caption.setWrap(true);
        caption.setAlign((byte) 2);
        caption.setSelected(false);
        this.getChildren().add(caption);
        // The caption is always added first and removed only when no message is given, so whenever
        // it is kept it is the first child.
        if (message != null && message.length() != 0) {
            caption.caption = message;
            caption.layout();
        } else {
            this.getChildren().removeElement(caption);
        }
        if (content != null) {
            Form form = new Form();
            form.getChildren().add(content);
            form.setPadding(2);
            form.setAlign((byte) 3);
            this.getChildren().add(form);
            // Content gets what remains after four paddings and the caption: with the 224 cap,
            // padding 4 and a 20-pixel caption that is 224 - 16 - 20 = 188.
            int i = this.getMaxHeight() - this.getPadding() * 4 - caption.getHeight();
            content.setMaxHeight(i);
            this.autoWidth = true;
            // Glyph content keeps its own height and may use the whole screen
            if (content.kind == Widget.KIND_GLYPH) {
                this.autoHeight = true;
                content.setMaxHeight(content.getHeight());
                this.setMaxHeight(MainCanvas.screenHeight);
            }
        }
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                this.addDecoration(commands[i]);
            }
        }
        super.layout();
        this.focus(content);
        // Centred from the laid-out size, so layout must come first: a 180-pixel-high dialog on a
        // 320-pixel screen starts at y = 70.
        this.setOffsetY((MainCanvas.screenHeight - this.getHeight()) / 2);
        this.setOffsetX((MainCanvas.screenWidth - this.getWidth()) / 2);
        FocusAnimator.getInstance().setFocus(this);
    }

    /**
     * Shows text with only the given command, in the right slot; left and centre are passed as
     * null, and dropFinished runs straight away.
     */
    public static Dialog createAndShow(String text, boolean useFont13, Command focusedCommand, boolean showBlack) {
        ScrollingText content = new ScrollingText(text);
        content.setCenterVertical(true);
        Command leftCommand = null;
        Command rightCommand = focusedCommand;
        Command centerCommand = null;
        Dialog dialog = new Dialog(new Command[]{leftCommand, rightCommand, centerCommand}, content, null, -1);
        dialog.dropFinished();
        return dialog;
    }

    /**
     * Text dialog with one command in the first slot; unlike createAndShow it neither centres the
     * text vertically nor calls dropFinished.
     */
    public static Dialog createWithItem(String text, Command leftCommand) {
        ScrollingText content = new ScrollingText(text);
        Command[] commands = new Command[]{leftCommand};
        return new Dialog(commands, content, null, -1);
    }

    public final void layout() {
        super.layout();
    }

    public final boolean paint(Graphics g, int offsetX, int offsetY) {
        // When the default panel is not the game scene, wasFocused is cleared here so the
        // transition mask is drawn on one frame only.
        if (Panel.getDefault() != null && !(Panel.getDefault() instanceof GameScene) && FocusAnimator.getInstance().wasFocused) {
            FocusAnimator.getInstance().wasFocused = false;
            FocusAnimator.getInstance().drawTransitionMask(g, 0);
        }
        // Corner argument is six tenths of frame 110's height, e.g. 12 for a 20-pixel frame; the
        // passed offsets are ignored in favour of the dialog's own centred position.
        FocusAnimator.getInstance().drawFrame(g, this.getOffsetX(), this.getOffsetY(), this.getWidth(), this.getHeight(), MainCanvas.ui.frames[110].height * 6 / 10);
        return super.paint(g, this.getOffsetX(), this.getOffsetY());
    }

    /**
     * Type picks which command slots are filled: info fills left (label string 6) and centre (id
     * 3, string 7), warning fills right and centre, error fills only left; the caller's command id
     * goes to the left or right slot, with content as its target.
     */
    public static Dialog createTyped(Widget content, int command, String text, byte type) {
        Command leftCommand = null;
        Command rightCommand = null;
        Command centerCommand = null;
        if (type == TYPE_INFO) {
            leftCommand = new Command(content, (short) command, GraphicsUtil.getString(6));
            leftCommand.enabled = true;
            centerCommand = new Command(null, (short) 3, GraphicsUtil.getString(7), 1024);
        } else if (type == TYPE_WARNING) {
            rightCommand = new Command(content, (short) command, null, 512);
            rightCommand.enabled = true;
            centerCommand = new Command(content, (short) 0, null, 1024);
        } else if (type == TYPE_ERROR) {
            leftCommand = new Command(content, (short) command, null, 512);
            leftCommand.enabled = true;
        } else {
            // Unknown type: no commands at all
            return new Dialog(null, new ScrollingText(text), null, -1);
        }
        Command[] commands = new Command[]{leftCommand, rightCommand, centerCommand};
        return new Dialog(commands, new ScrollingText(text), null, -1);
    }

    /**
     * Types 1 to 7 map to fixed dialogs; type 4 is the only one passing a message, which selects
     * the text-entry layout, type 3 also plays the lose sound and runs dropFinished, and any other
     * type returns null.
     */
    public static Dialog createByType(byte type) {
        switch (type) {
            case 1:
                return Dialog.createSimple(GraphicsUtil.getString(19), null, (byte) 52, (byte) 53);
            case 2:
                return Dialog.createSimple(GraphicsUtil.getString(20), null, (byte) 6, (byte) 3);
            case 3:
                MainCanvas.playSound(MainCanvas.soundLose);
                return Dialog.createFull(GraphicsUtil.getString(21), null, (byte) 65, (byte) -1, GameScene.getInstance(), (byte) 66, true);
            case 4:
                return Dialog.createSimple(GraphicsUtil.getString(115) + ": ", "", (byte) 65, (byte) 3);
            case 5:
                return Dialog.createSimple(GraphicsUtil.getString(24), null, (byte) 77, (byte) 3);
            case 6:
                return Dialog.createFull(GraphicsUtil.getString(22), null, (byte) 65, (byte) -1, GameScene.getInstance(), (byte) 3, false);
            case 7:
                return Dialog.createFull(GraphicsUtil.getString(106), null, (byte) 74, (byte) 72, null, (byte) 3, false);
        }
        return null;
    }

    /**
     * Two-button dialog whose left command targets the current default panel, with no alternate
     * key and no drop animation.
     */
    private static Dialog createSimple(String title, String message, byte leftChoice, byte rightChoice) {
        return Dialog.createFull(title, message, leftChoice, (byte) -1, Panel.getDefault(), rightChoice, false);
    }

    /**
     * A null msg gives a message with two buttons; a non-null msg gives a text-entry dialog whose
     * action item starts with msg as its text and title as its label.
     */
    private static Dialog createFull(String title, String msg, byte leftCmd, byte altCmd, Widget action, byte rightCmd, boolean animated) {
        Form form = new Form();
        form.setPadding(1);
        if (msg == null) {
            ScrollingText message = new ScrollingText(title, Font.getFont((byte) 1));
            message.setCenterVertical(true);
            form.getChildren().add(message);
            form.getChildren().add(new Spacer(3, 4));
        }
        if (msg != null) {
            // Dialog with an editable text line
            Command[] commands = new Command[0];
            // The form is still empty here, so the dialog is laid out again once the form is
            // filled.
            Dialog dialog = new Dialog(commands, form, null, -1);
            dialog.setPadding(2);
            Item actionItem = new Item((byte) 4, msg, Font.getFont((byte) 1), true, true, false);
            actionItem.setCommand(new Command(actionItem, (short) 2, 52, 1024, 4096));
            dialog.inputItem = actionItem;
            LabelPair pair = new LabelPair(new Item((byte) 4, title, Font.getFont((byte) 1), true, true, false), actionItem);
            form.getChildren().add(pair);
            form.getChildren().add(new Spacer(3, 2));
            // The dialog's inner width is already known because the constructor fixed the width.
            WrappedText input = new WrappedText(GraphicsUtil.getString(0), Font.getFont((byte) 0), dialog.getInnerWidth() - 10, 2);
            dialog.inputField = input;
            form.getChildren().add(input);
            form.getChildren().add(new Spacer(3, 2));
            Item okButton = new Item((byte) 4, GraphicsUtil.getString(14), Font.getFont((byte) 1), true, true, true);
            okButton.setPadding(2);
            okButton.measure();
            form.getChildren().add(okButton);
            okButton.setCenterVertical(true);
            // The OK button sends command 69 to the action item.
            okButton.addDecoration(new Command(actionItem, (short) 69, 53));
            dialog.focus(actionItem.getWidget());
            // Command 78 targets the dialog itself and is the id onAction handles.
            dialog.addDecoration(new Command(dialog, (short) 78, 53, 2048));
            actionItem.setWidth(dialog.getInnerWidth() * 8 / 10);
            dialog.layout();
            // Set after layout so the entry list is the active element within the form.
            form.focus(input);
            return dialog;
        } else {
            // Message with two buttons side by side
            Item leftItem = new Item((byte) 0, GraphicsUtil.getString(6), Font.getFont((byte) 2), true, true, true);
            leftItem.setPadding(2);
            leftItem.measure();
            leftItem.setCenterVertical(true);
            Command infoCommand = new Command(action, (short) leftCmd, 53);
            // -1 means no alternate key; any other value replaces the left command's key.
            if (altCmd != -1) {
                infoCommand.setKey((short) altCmd);
            }
            leftItem.addDecoration(infoCommand);
            Panel2 leftPanel = new Panel2();
            leftPanel.setPadding(2);
            leftPanel.getChildren().add(leftItem);
            // Unselectable blank item that keeps the two buttons apart.
            Item separator = new Item((byte) 0, "   ", Font.getFont((byte) 2), true, true, true);
            separator.setSelected(false);
            leftPanel.getChildren().add(separator);
            Item rightItem = new Item((byte) 0, GraphicsUtil.getString(7), Font.getFont((byte) 2), true, true, true);
            rightItem.setPadding(2);
            rightItem.measure();
            rightItem.setCenterVertical(true);
            // Targets the panel that is the default when the dialog is built, not the action
            // widget.
            rightItem.addDecoration(new Command(Panel.getDefault(), (short) rightCmd, 53));
            leftPanel.getChildren().add(rightItem);
            leftPanel.setCenterVertical(true);
            form.getChildren().add(leftPanel);
            Dialog dialog = new Dialog(null, form, null, -1);
            if (animated) {
                dialog.dropFinished();
            }
            // Focus is set level by level, form then inner panel, so the left button starts
            // selected.
            form.focus(leftPanel);
            leftPanel.focus(leftItem);
            return dialog;
        }
    }

    /**
     * The shown code registers id 78 only on text-entry dialogs, where inputItem and inputField
     * are set; other ids do nothing.
     */
    public final void onAction(int id) {
        if (id == 78) {
            StringBuffer sb = new StringBuffer();
            // Appends the caption of the entry focused inside the input field's focused Panel2, or
            // nothing when either level has no focus; caption "Ab" with entry "c" focused becomes
            // "Abc".
            this.inputItem.caption = sb.append(this.inputItem.caption).append((this.inputField.focused != null && ((Panel2) this.inputField.focused).focused != null ? ((Panel2) this.inputField.focused).focused.caption : "")).toString();
        }
    }
}
