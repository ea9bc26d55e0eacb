package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;

/**
 * This Canvas implements the lock screen showing the elapsed
 * time of the round and the current time.
 *
 */
public final class LockCanvas extends Canvas implements Runnable, CommandListener
{
    /** Starts unlocking: afterwards '*' leaves the screen. */
    private Command unlockCommand;

    /** Shows the unlock hint. */
    private Command backCommand;

    /** The window control object that created this canvas, and handles all events. */
    private WindowControl navigator;

    /** The height of the canvas. */
    private int height;

    /** The width of the canvas. */
    private int width;

    // Clip rectangle position
    private int clipX ;
    /**
     * The clip fields always cover the whole canvas. They are reset in start and sizeChanged.
     */
    private int clipWidth ;
    private int clipY ;
    private int clipHeight ;


    /** Whether this is the first time we are painting the screen. */
    private boolean firstPaint = true;

    /** Whether the user has requested to exit. */
    private boolean exitRequested = false;

    /** The time the round started. */
    private long startTime ;

    /** The elapsed time as text. */
    private String elapsedText = "00h:00m" ;

    /** Time when the unlock command was chosen */
    private long unlockTime = 0 ;
    
    /** Time when the the *Unlock* hint was displayed */
    private long hintTime = 0 ;

    /** Is hint currently shown? */
    private boolean showHint = false ;

    /** The object that returns send and return commands. */
    private ArgMap returnTarget;

    /** minutes elapsed since roundStarted */
    private int minutes = 0 ;

    /** hours elapsed since roundStarted */
    private int hours = 0 ;

    /** Set to true when the user presses "unlock" */
    private boolean unlocked = false ;

    /** In milliseconds: how long the unlock state and the hints stay active. */
    private long unlockDuration = 3000*2 ;
    
    /** In seconds: the period at which the display is refreshed. */
    private long blinkPeriod = 30L ;

    /** Hint text shown after choosing unlock: press '*' to unlock */
    private String unlockHint =  I18n.translate("i.press * to unlock");

    /** Hint text shown when a key is pressed while locked */
    private String lockHint =  I18n.translate("i.press unlock then *");

    /** Contains the text for the clock */
    private String clockText = null ;

    /**
     * Constructor for the LockCanvas.
     * 
     * @param navigator The WindowControl for handling events from this canvas.
     */
    public LockCanvas(final WindowControl navigator)
    {
        this.navigator = navigator;
        this.unlockCommand = new Command(I18n.translate("a.unlock"), Command.SCREEN, 0);
        this.backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);

        addCommand(unlockCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }


    /**
     * Disables setting the title.
     */
    public void setTitle(final String title)
    {
      // We never set the title on this canvas
    }

    /**
     * Updates the canvas and clip size to the new size.
     */
    protected void sizeChanged(int w, int h)
    {
      // Without updating the clip, the background would keep filling the old size.
      width = w;
      height = h;

      clipX = 0;
      clipWidth = width;

      clipY = 0;
      clipHeight = height;

      repaint();
    }

    /**
     * Initializes the LockCanvas for displaying.
     * 
     * @param startTime The starting time of our round. 
     * @param returnTarget Information about how to return to the page we came from.
     */
    public void start(final long startTime, final ArgMap returnTarget)
    {
        this.startTime = startTime ;

        this.returnTarget = returnTarget ;

        this.height = getHeight () ;
        this.width = getWidth () ;
        
        clipX = 0;
        clipWidth = width;

        clipY = 0;
        clipHeight = height;

        // Must run before the first paint, which reads DigitImages.digitImages and colonImage.
        DigitImages.load() ;
    }

    /**
     * Paints the current time, the elapsed time as digit images and
     * any active hint. Starts the refresh thread on the first paint.
     * 
     * @param g The graphics object used for painting on the screen.
     */
    protected void paint(final Graphics g)
    {
        // Begin a seperate thread if this is the first paint.
        if(firstPaint)
        {
            // The flag is cleared before the thread starts, so only one refresh thread runs.
            firstPaint = false;
            new Thread(this).start() ;
        }

        long currentTime = System.currentTimeMillis();

        // The int cast holds about 24.8 days of milliseconds.
        int timeElapsed = (int) (currentTime - this.startTime);

        // Get the real time in hours / minutes
        timeElapsed /= 60000;
        // For example, 125 minutes gives hours 2 and minutes 5, shown as "02:05".
        this.minutes = (timeElapsed % 60);
        this.hours = (timeElapsed / 60);

        // Reset if more than a day has passed
        if (this.hours > 24)
        {
            this.hours = 0;
            this.minutes = 0;
        }

        // Format the time as a String
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.hours < 10 ? "0" : "").append(Integer.toString(this.hours)).append(":");
        buffer.append(this.minutes < 10 ? "0" : "").append(Integer.toString(this.minutes));

        elapsedText = new String(buffer);
        
        Calendar now = Calendar.getInstance() ;
        StringBuffer clockBuffer = new StringBuffer() ;
        clockBuffer.append("[");
        // Zero-padded wall clock: 9:05 shows as "[09:05]".
        clockBuffer.append(now.get(Calendar.HOUR_OF_DAY) < 10 ? "0"+(Integer.toString(now.get(Calendar.HOUR_OF_DAY))) : (Integer.toString(now.get(Calendar.HOUR_OF_DAY)))) ;
        clockBuffer.append(":") ;
        clockBuffer.append(now.get(Calendar.MINUTE) < 10 ? "0"+(Integer.toString(now.get(Calendar.MINUTE))) : (Integer.toString(now.get(Calendar.MINUTE))));
        clockBuffer.append("]");
        clockText = clockBuffer.toString() ;

        // Paint the background
        g.setColor(255,255,255);
        g.fillRect(clipX,clipY,clipWidth,clipHeight);

        // Paint a black border
        g.setColor(0,0,0);
        g.drawRect(clipX,clipY,clipWidth,clipHeight);

        String elapsed = elapsedText ;

        // Center the image on the canvas
        int imageOffset = DigitImages.digitImages[0].getWidth () * elapsed.length();

        // x,y to start the digit images at
        int x, y ;
        x = ((this.width - imageOffset) / 2);
        // The digits are centred vertically, and the clock is drawn one font height above them.
        y = ((this.height - DigitImages.digitImages[0].getHeight ()) / 2);

        // Paint the clock above the digits
        g.drawString (clockText,
                      (this.width - Font.getDefaultFont ().stringWidth (clockText)) / 2, y-Font.getDefaultFont().getHeight(),
                      Graphics.TOP | Graphics.LEFT) ;
      
        
        int digit ;
        // Digits are read at positions 0, 1, 3 and 4, with the colon at 2.
        digit = Integer.parseInt (elapsed.substring (0, 1)) ;
        g.drawImage (DigitImages.digitImages[digit], x, y, Graphics.TOP | Graphics.LEFT) ;
        x += DigitImages.digitImages[digit].getWidth () ;

        digit = Integer.parseInt (elapsed.substring (1, 2)) ;
        g.drawImage (DigitImages.digitImages[digit], x, y, Graphics.TOP | Graphics.LEFT) ;
        x += DigitImages.digitImages[digit].getWidth () ;

        g.drawImage (DigitImages.colonImage, x, y, Graphics.TOP | Graphics.LEFT) ;
        x += DigitImages.colonImage.getWidth () ;

        digit = Integer.parseInt (elapsed.substring (3, 4)) ;
        g.drawImage (DigitImages.digitImages[digit], x, y, Graphics.TOP | Graphics.LEFT) ;
        x += DigitImages.digitImages[digit].getWidth () ;

        digit = Integer.parseInt (elapsed.substring (4, 5)) ;
        g.drawImage (DigitImages.digitImages[digit], x, y, Graphics.TOP | Graphics.LEFT) ;
        x += DigitImages.digitImages[digit].getWidth () ;

        // The unlock hint is drawn on the bottom line.
        if (this.unlocked)
        {
            // Show the 'Press * to unlock' hint
            x = 0 + (this.clipWidth - g.getFont ().stringWidth (this.unlockHint)) / 2 ;
            y = 0 + this.clipHeight - g.getFont ().getHeight () ;
            g.drawString (unlockHint, x, y, Graphics.TOP | Graphics.LEFT) ;
        }
        
        // The lock hint shows only while locked, so the two hints never overlap.
        if( showHint && !unlocked)
        {
            x = 0 + (this.clipWidth - g.getFont ().stringWidth (this.unlockHint)) / 2 ;
            x = (this.width - g.getFont().stringWidth(lockHint))/2;
            y = 0 + this.clipHeight - g.getFont ().getHeight () ;
            g.drawString (lockHint, x, y, Graphics.TOP | Graphics.LEFT) ;
        }

    }

    /**
     * Handle key events from 12-tone buttons.
     * 
     * @param keyCode The keycode identifying the pressed key
     */
    public void keyPressed(final int keyCode)
    {
        switch( KeyRemapper.remap( keyCode ) )
        {
            // '*' while locked does nothing, and any other key shows the lock hint.
            case KEY_STAR:
                // Star key (to unlock)
                if (this.unlocked )
                {
                    // This only sets the flag. The run loop sees it within a second and navigates
                    // away.
                    this.exitRequested = true;
                    return ;
                }
                break ;

            default:
                this.showHint = true ;
                this.hintTime = System.currentTimeMillis();
                repaint();
                break ;
        }

    }

    /**
     * Handle the unlock and back softkey commands.
     * 
     * @param cmd The Command identifying the event that occurred.
     * @param disp Instance of the screen where the event occurred.
     */
    public void commandAction(final Command cmd, final Displayable disp)
    {
        if(cmd == this.unlockCommand)
        {
            this.unlocked = true ;
            this.unlockTime  = System.currentTimeMillis() ;
            repaint();
        }
        // Back does not leave the lock screen; it only shows the hint.
        if(cmd == this.backCommand)
        {
          this.showHint = true ;
          this.hintTime = System.currentTimeMillis(); 
          repaint ();;
        }
    } // commandAction ()

    /**
     * Run method called from a new thread when the paint method is called for the first
     * time. Expires the unlock state and hints, refreshes the display and navigates
     * back once the user has unlocked the screen.
     */
    public void run()
    {
        // The flag is checked at most once per second because of the sleep below.
        while (!this.exitRequested)
        {
            long tick = System.currentTimeMillis() ;
            //Check if we should exit
            if (this.exitRequested)
            {
              break;
            }
            // Leave the unlock state when the unlock hint expires
            if( this.unlocked && (tick - this.unlockTime) > this.unlockDuration)
            {
              this.unlocked = false ;
              repaint() ;
            }

            if( this.showHint && (tick - this.hintTime) > this.unlockDuration)
            {
              this.showHint = false ;
              repaint() ;
            }

            // Repaints during the first second of each 30 s cycle, counted from startTime. For
            // example, an offset of 60500 gives 500 and repaints, while 61000 gives 1000 and does
            // not.
            int tickCycle  = (int)((tick - this.startTime)%( (1000l * this.blinkPeriod))) ;
            if( tickCycle < 1000 )
            {
                repaint() ;
            }
            //Check again every second
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e)
            {
            }

        }

      // Runs on the refresh thread once exit was requested.
      this.navigator.dispatchAction(105, this.returnTarget);

    }
}
