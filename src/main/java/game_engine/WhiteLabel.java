/*
 * Runs the white label shop screen: a small state machine in static fields decides whether a label
 * is on offer, and the screen paints the offer with an outlook bar whose size depends on the
 * player's cool. update advances the state, setState rolls the outlook, price and bar position for
 * a new offer, and onAction and tryBuy handle buying or returning to the actions window. State 1
 * means no offer, states 0 and 2 mean an offer, and state 3 means the label was sold to someone
 * else. state and targetDay are static, so all instances share them; they are saved with the
 * instance fields as six 4-byte ints.
 */
package game_engine;

import javax.microedition.lcdui.Graphics;

import gui.GameCanvas;
import gui.Menu;
import gui.KeyMap;
import gui.MenuListener;
import gui.Panel;
import midlet.JDMidlet;
import utilities.FixedPoint;
import utilities.Utils;

public class WhiteLabel extends Panel implements MenuListener
{
    /**
     * Vertical position and size of the outlook bar, both computed by computeLabelPosition when an
     * offer is made.
     */
    private int labelY;
    private int labelSize;
    
    /**
     * For a state 2 offer, the day on which update turns the offer into state 3.
     */
    private static int targetDay;
  
    // the current state of the label
    private static int state;
    /**
     * 0, 1 or 2; passed to startPromotion when buying and used to place the bar through
     * positionForOutlook.
     */
    private int outlookIndex;  // outlook of the offered label
    private int price;
    
    private final static String[] noLabelsText = {
        "BARRY GRUMBLES:", "",
        "\"NO WHITE LABELS RIGHT", 
        "NOW. WHY NOT BUY A REGULAR",
        "RECORD AND TEAR THE LABEL", 
        "OFF YOURSELF? HE HE!\"", "",
        "YOU CAN'T BUY A WHITE LABEL",
        "RIGHT NOW. TRY LATER!",
    };
    
    private final static String[] notCoolEnoughText = {
        "BARRY LOOKS AT YOU AND", 
        "SAYS:", "",
        "\"YOU DON'T LOOK COOL ENUFF",
        "TO BUY MY WHITE LABELS!\"", "",
        "YOU NEED MORE COOL TO GET",
        "WHITE LABELS!",
    };
    
    private final static String[] alreadyBoughtText = {
        "SOMEONE ALREADY BOUGHT", 
        "THE WHITE LABEL! BARRY",
        "SAYS:", "",
        "\"THE EARLY BIRD CATCHES",
        "THE WORM, DISCSTA!\"", "",
        "YOU CAN'T BUY ANY", 
        "WHITE LABEL RIGHT NOW.",
    };
    
    public WhiteLabel(GameCanvas display)
    {
        super(display);
        // Every new instance resets the shared static state to no offer; the loading constructor
        // overwrites it afterwards.
        state = 1;
        
        setFillColor(0x9f1000);
        setTitle("BUY WHITE LABEL");
        setIcon((byte) 0, (byte) 1);
        setListener(this);
    }
    
    
    // update label state
    public final void update()
    {
        GameEngine game = this.screen.getGame();
        Player player = game.getStats();
        
        // State 2 changes only when the day matches targetDay exactly; states 0 and 1 reroll the
        // offer on every call, and state 3 stays until the player leaves the screen.
        switch( WhiteLabel.state )
        {
            case 2:
            {
                if( WhiteLabel.targetDay == game.getDay() )
                    WhiteLabel.state = 3;
            } break;
            
            case 0:
            case 1:
            {
                // The state drops to 1 first, so an unbought offer in state 0 lasts for one update
                // only unless the roll below brings a new one.
                this.setState(1);
                
                // if low cool, don't even offer a label
                if( player.getCoolTier() == 0 )
                    return;
                
                // already promoting
                if( player.isPromoting() )
                    return;
                
                // 70% chance of offer if neither low nor high cool
                int chance = 70;
                
                if( player.getCoolTier() == 2 )
                    chance = 80;
                
                // Values 0 to 69 (or 0 to 79 at cool tier 2) of 0 to 99 make a new offer.
                if( Utils.randomBelow(100) < chance )
                    this.setState(0);
            } break;
        }
    }
    
    
    /**
     * Accepts only 0, 1 or 2; state 3 is assigned directly in update, and setState throws for 3
     * and any other value.
     */
    public final void setState(int newState)
    {
        WhiteLabel.state = newState;
        
        switch( WhiteLabel.state )
        {
            case 1:
                break;
           
            case 0:
            {
                this.outlookIndex = Utils.randomBelow(3);
                this.price = this.randomPrice();
                
                this.computeLabelPosition();
            } break;
            
            case 2:
            {
                // A state 2 offer rolls outlook 1 or 2, never 0, and expires two days after the
                // current day.
                this.outlookIndex = 1 + Utils.randomBelow(2);
                this.price = this.randomPrice();
                WhiteLabel.targetDay = this.screen.getGame().getDay() + 2;
                
                this.computeLabelPosition();
            } break;
            
            default:
                throw new IllegalArgumentException("WhiteLabel.setAvailableState(): invalid state");
        }
    }
    
    
    public final int getState()
    {
        return WhiteLabel.state;
    }
    
    
    /**
     * 800 plus 0 to 400 gives 800 to 1200, and integer division rounds down to a multiple of 10;
     * for example, 1057 becomes 1050.
     */
    private final int randomPrice()
    {
        return ( 800 + Utils.randomBelow(401) ) / 10 * 10;
    }
    
    
    // menu events
    public final void onAction(int key, Menu menu)
    {
        GameEngine game = this.screen.getGame();
        int action = KeyMap.toAction(key);
        
        if( action == 4 )
        {
            this.tryBuy();
        }
            
        if( action == 5 )
        {
            // Leaving after the label was sold to someone else clears state 3, so the next visit
            // no longer shows the sold text.
            if( this.getState() == 3 )
                this.setState(1);
            
            Menu actions = game.getActions().createActionsWindow();
            this.screen.setMenu(actions);
        }
    }
    
    
    // try to buy from this menu
    private final void tryBuy()
    {
        GameEngine game = this.screen.getGame();
        Player player = game.getStats();

        // special case for not cool enough
        if( player.getCoolTier() == 0 )
            return;

        // The state is left unchanged after a purchase; the next update sees the player promoting
        // and falls back to state 1.
        int state = this.getState();

        // check if selectable
        if( state != 0 && state != 2 )
            return;

        // The purchase silently fails when the price is above the player's money.
        if( this.isEnabled() == false )
            return;

        JDMidlet.getSoundManager().playSound(11, 0);
        player.startPromotion(this.outlookIndex, this.price);

        // back to the actions menu
        Menu actions = game.getActions().createActionsWindow();
        this.screen.setMenu(actions);
    }
    
    
    // get text for right soft key
    public final String getSelectLabel()
    {
        // The BUY label appears under the same cool and state conditions that tryBuy checks, but
        // the money check is not applied here.
        if( this.screen.getGame().getStats().getCoolTier() == 0 )
            return "";
        
        int state = this.getState();
        
        if( state != 0 && state != 2 )
            return "";
        
        return "BUY";
    }
    
    
    // check if option is enabled
    public final boolean isEnabled()
    {
        Player player = this.screen.getGame().getStats();
        return this.price <= player.getMoney();
    }
    
    
    // paint menu contents
    public final void drawContents(Graphics g)
    {
        // The body text is replaced on each paint, so what is shown always follows the current
        // cool tier and state.
        Player player = this.screen.getGame().getStats();
        
        // draw title and icon
        this.drawTitle(g);
        this.drawIcon(g);
        
        if( player.getCoolTier() == 0 )
        {
            paintNoCool(g);
            return;
        }
        
        switch( WhiteLabel.state )
        {
            case 0:
            case 2:
            {
                this.paintOffer(g);
            } break;
            
            // someone else bought the label
            case 3:
            {
                this.paintBought(g);
            } break;
            
            default:
            {
                this.paintDefault(g);
            } break;
        }
    }
    
    private final void paintOffer(Graphics g)
    {
        String[] offerText = {
            "BARRY OFFERS YOU A", 
            "WHITE LABEL FOR $" + this.price + ".",
            "",
            "YOU LISTEN TO THE TUNE", 
            "TO CHECK IF IT IS RUFF", 
            "ENOUGH. YOUR COOL HELPS",
            "DETERMINE THE OUTLOOK:",
        };
        this.setBody(offerText);
        this.drawBody(g);
        // The bar is drawn with the labelY and labelSize chosen when the offer was made.
        Utils.drawPanel(0, 85, this.labelY, this.labelSize, g);
    }
    
    private final void paintBought(Graphics g)
    {
        this.setBody(alreadyBoughtText);
        this.drawBody(g);
    }
    
    private final void paintDefault(Graphics g)
    {
        this.setBody(noLabelsText);
        this.drawBody(g);
    }

    private final void paintNoCool(Graphics g)
    {
        this.setBody(notCoolEnoughText);
        this.drawBody(g);
    }
    
    
    // compute label size and position from player cool
    private final void computeLabelPosition()
    {
        // Only states with an offer have a bar to place.
        if( WhiteLabel.state != 0 && WhiteLabel.state != 2 )
            return;

        // compute outlook radius
        Player player = this.screen.getGame().getStats();
        int cool = player.getCoolness();
        // The size is kept at 5 or more, since a very high cool can push the formula to zero or
        // below.
        this.labelSize = WhiteLabel.computeOutlook(cool);
        this.labelSize = Math.max(5, this.labelSize);

        // compute outlook position
        this.labelY = WhiteLabel.positionForOutlook(this.outlookIndex, this.labelSize);
        // The bar is clamped to 0 through 117; for example, outlook 2 with size 20 and a roll of 3
        // gives 95, below the limit of 117 - 20 = 97, so it stays.
        this.labelY = Math.min(this.labelY, 117 - this.labelSize);
        this.labelY = Math.max(this.labelY, 0);
    }
    
    
    // defines line equation of the outlook
    private final static int computeOutlook(int cool)
    {
        // formula: size = 117 * (5/6 - cool/6)
        cool = FixedPoint.divideInts(5, 6) 
                + FixedPoint.multiply(-FixedPoint.divideInts(1, 6), cool);
        // With cool 0 this is 117 * 5/6 = 97.5 before conversion to int; with a cool of 1 it is
        // 117 * 4/6 = 78, so more cool gives a smaller bar.
        return FixedPoint.toInt( 
                FixedPoint.multiply(FixedPoint.toFixed(117), cool) );
    }

    
    /**
     * The bar ends at 20, 59 or 98 for outlooks 0, 1 and 2, shifted up by a random amount below
     * the size; a negative result is clamped to 0 by the caller.
     */
    private final static int positionForOutlook(int index, int size)
    {
        int random = Utils.randomBelow(size);
        
        switch (index)
        {
            case 0:
                return 20 - random;

            case 1:
                return 59 - random;

            default:
                return 98 - random;
        }
    }
    
    
    // number of bytes written by writeState
    public int getSaveSize()
    {
        // Six ints at 4 bytes each, matching the offsets used by writeState and the loading
        // constructor.
        return 12 + 12;
    }
    
    
    // ##################################################
    // # PERSISTENCE FUNCTIONS
    // ##################################################
    
    public final void writeState(byte[] data, int index)
    {
        // The field order and offsets here must match the loading constructor exactly.
        Utils.storeInt(this.labelY, data, index + 0);
        Utils.storeInt(this.labelSize, data, index + 4);
        Utils.storeInt(WhiteLabel.targetDay, data, index + 8);
        Utils.storeInt(WhiteLabel.state, data, index + 12);
        Utils.storeInt(this.outlookIndex, data, index + 16);
        Utils.storeInt(this.price, data, index + 20);
    }
    
    public WhiteLabel(byte[] data, int index, GameCanvas display)
    {
        // this(display) resets the static state to 1 first; the saved values then replace it.
        this(display);
        this.labelY = Utils.readInt(data, index + 0);
        this.labelSize = Utils.readInt(data, index + 4);
        WhiteLabel.targetDay = Utils.readInt(data, index + 8);
        WhiteLabel.state = Utils.readInt(data, index + 12);
        this.outlookIndex = Utils.readInt(data, index + 16);
        this.price = Utils.readInt(data, index + 20);
    }
}
