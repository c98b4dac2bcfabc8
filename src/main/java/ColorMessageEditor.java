/*
 * Shows a form for typing the text of a picture message, with the picture from /mms/<index>.png
 * below it, and puts the form on screen as soon as it is constructed. OK sets confirmed, while
 * Back leaves it false. Both return the display to the owning GameCanvas, which can then read
 * confirmed and textField.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public final class ColorMessageEditor implements CommandListener{
    /**
     * Built once in the static block and shared by every editor, so commandAction can match them
     * by identity.
     */
    private static final Command backCommand;
    private static final Command okCommand;
    private Form form;
    public TextField textField;
	private GameCanvas owner;
	public boolean confirmed = false;//确认
	public Image image;
	
    static {
    	
        backCommand = new Command("Back", Command.BACK, 1);
        okCommand = new Command("OK", Command.OK, 1);
    }
    public ColorMessageEditor(int imageIndex, GameCanvas parent) {
    	owner = parent;
        this.form = new Form("编辑彩信内容");
        this.textField = new TextField("", "", 2000, TextField.ANY);
        this.textField.setLayout(TextField.LAYOUT_NEWLINE_AFTER);
        this.form.append("请输入彩信文字内容：");
        this.form.append(this.textField);
        try { 
			image =Image.createImage("/mms/" + imageIndex + ".png"); 
		} catch(IOException e) {}
        this.form.append( new ImageItem(null, image,  ImageItem.LAYOUT_CENTER, null));
        this.form.addCommand(backCommand);
        this.form.addCommand(okCommand);
        this.form.setCommandListener(this);
        Display.getDisplay(Start.instance).setCurrent(this.form);
    }
    
	public void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			confirmed = true;
			Display.getDisplay(Start.instance).setCurrent(owner);
			return;
		}
		if (command == backCommand) {
			Display.getDisplay(Start.instance).setCurrent(owner);
			return;
		}
	}
}
