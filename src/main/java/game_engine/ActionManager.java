/*
 * Runs the actions menu and the dialog windows reached from it: help pages, giving a white label
 * to a DJ, hiring the party organizer, climbing the DJ booth and the out-of-days prompt. Each
 * create method builds a Panel whose style byte names the window and sets this object as its
 * listener. onAction maps the key, moves the selection, then dispatches on that style to a handler
 * that changes player stats and swaps in the next window through display.setMenu. State shared
 * across windows is the remembered action row, the remembered help topic and the partyOpen flag.
 * reset rolls partyOpen, a paid party clears it, and writeState and the loading constructor keep
 * it as one byte.
 */
package game_engine;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;
import gui.Panel;
import midlet.GameMenu;
import midlet.JDMidlet;
import utilities.FixedPoint;
import utilities.Utils;

public class ActionManager implements MenuListener 
{
    /**
     * Canvas that shows the windows; every handler reaches the game, the player stats and setMenu
     * through it.
     */
    private GameCanvas display;
    /**
     * Whether the party organizer takes bookings; set with an 80% chance by reset and cleared
     * after any paid party, and no shown code sets it back to true.
     */
    private boolean partyOpen;
    /**
     * Row of the actions window last confirmed or left with back, reapplied by
     * createActionsWindow.
     */
    private int selectedRow;
    /**
     * Help topic row last chosen, so the help list reopens on it.
     */
    private int selectedTopic;
    
    /**
     * Help topic titles; the index chosen here also indexes topicIcons and helpPages, so all three
     * arrays must keep the same nine entries in the same order.
     */
    private final static String[] topics = {
        "TRADING RECORDS",
        "HOT RECORDS",
        "BUYING CLOTHES",
        "WHITE LABELS",
        "DUB PLATES",
        "SOUNDCLASH",
        "RUMOURS",
        "PARTY ORGANIZER",
        "WORLD",
    };
    
    /**
     * Icon pair per help topic, passed as the two setIcon arguments.
     */
    private final static byte[][] topicIcons = {
        {0, 0},
        {0, 0},
        {4, 4},
        {0, 1},
        {0, 2},
        {1, 1},
        {3, 4},
        {3, 3},
        {3, 0},
    };
    
    /**
     * Body lines for each help topic, one array per entry of topics.
     */
    private final static String[][] helpPages = {
        // TRADING RECORDS
        {
            "BUY WITH RIGHT KEY, SELL",
            "WITH LEFT KEY. BUY OR SELL",
            "MAXIMUM AMOUNT WITH LEFT",
            "SOFT KEY.",
            "",
            "REMEMBER TO BUY CHEAP",
            "AND SELL EXPENSIVE!",
            "PRICES CHANGE WHEN",
            "YOU GO SOMWHERE ELSE.",
        },
        // HOT RECORDS
        {
            "WHEN AN ARTIST BECOMES",
            "HOT, PRICES FOR HIS OR HER",
            "RECORDS ARE SKY-ROCKETING.",
            "",
            "LISTENING TO RUMOURS CAN",
            "HELP YOU PREDICT WHEN AN",
            "ARTIST WILL BECOME HOT!",
        },
        // BUYING CLOTHES
        {
            "CLOTHES ARE VERY IMPORTANT",
            "FOR YOUR STATUS. SOME",
            "CLOTHES MAKE YOU COOLER,",
            "SOME MAKE YOU LESS COOL!",
            "",
            "TO REACH MAXIMUM COOL,",
            "CLOTHES ARE NOT ENOUGH -",
            "YOU NEED MORE!",
        },
        // WHITE LABELS
        {
            "A WHITE LABEL IS A RECORD",
            "WHERE THE ARTIST'S NAME",
            "HAS BEEN REMOVED.",
            "",
            "YOUR COOL HELPS YOU",
            "DECIDE IF A WHITE LABEL",
            "IS GOOD OR NOT.",
            "",
            "YOU GAIN COOL IF A DJ",
            "LIKES YOUR WHITE LABEL.",
        },
        // DUB PLATES
        {
            "DUB PLATES ARE SPECIAL",
            "RECORDS MADE BY SOUND",
            "SYSTEMS TO BE PLAYED",
            "LOUD! THEY ARE USUALLY",
            "USED AT SOUNDCLASHES.",
            "",
            "YOU CAN PLAY DUB PLATES",
            "BY CLIMBING THE DJ",
            "BOOTH IN THE DANCEHALL",
        },
        // SOUNDCLASH
        {
            "A SOUNDCLASH IS A MUSICAL",
            "BATTLE BETWEEN TWO RIVAL",
            "SOUND SYSTEMS (DJS AND",
            "THEIR CREWS).",
        },
        // RUMOURS
        {
            "RUMOURS TRAVEL FAST IN",
            "KINGSTON! IF YOU LISTEN",
            "TO PEOPLE HANGING OUT",
            "YOU MAY HEAR USEFUL HINTS",
            "ABOUT ARTISTS WHO ARE",
            "ON THE VERGE OF GETTING",
            "REALLY POPULAR!",
        },
        // PARTY ORGANIZER
        {
            "THE LEGENDARY PARTY",
            "ORGANIZER PEOH DIDDY",
            "RUNS HIS BUSINESS FROM",
            "UPTOWN.",
            "",
            "IF YOU HIRE HIM TO THROW",
            "A PARTY FOR YOUR FRIENDS,",
            "THEY WILL SURELY SHOW BIG",
            "APPRECIATION!",
        },
        // WORLD
        {
            "USE THE \"GO SOMEWHERE",
            "ELSE\" ACTION TO MOVE",
            "BETWEEN PLACES.",
            "",
            "DIFFERENT SPOTS HAVE",
            "DIFFERENT OPPORTUNITIES",
            "FOR BUYING, SELLING AND",
            "INTERACTING WITH PEOPLE!",
            "",
            "ONE MOVE TAKES ONE DAY!",
        },
    };
    
    /**
     * Body text of the style 5 window shown when the player has no label to give.
     */
    private final static String[] djTellsText = {
        "THE DJ TELLS YOU:", "",
        "\"HEY DISCSTA, COME BACK", 
        "IF YOU HAVE A WHITE LABEL!\"", "",
        "HIS FRIENDS DRAG YOU AWAY",
        "FROM THE DJ BOOTH.",
    };
    
    private final static String[] failureText = {
        "ONLY STUPID TOURISTS DANCE", 
        "AND YOU SNEAK AWAY AS", 
        "EVERYBODY GIGGLE...", "",
        "YOU FEEL LESS COOL", 
        "THAN BEFORE!",
    };
    
    /**
     * The 5000 and 8000 amounts in this and the next text must match the endPromotion amounts used
     * in applyWhiteLabelResult.
     */
    private final static String[] successText = {
        "THE CROWD LIKES IT AND THE",
        "DJ BUYS THE RECORD FOR",
        "5000 BUCKS!", "",
        "EVERYBODY IS LOOKING AT",
        "YOU WITH ADMIRATION.", "",
        "YOU GET COOLER!",
    };
    
    private final static String[] bashmentText = {
        "THE CROWD GOES WILD!", "",
        "THE DJ BUYS THE RECORD",
        "FOR 8000 BUCKS AND YOU",
        "GET TO PLAY THE REST OF",
        "THE NIGHT!", "",
        "YOU GET MUCH COOLER!",
    };

    /**
     * Icon pair shared by the play window and all three outcome windows.
     */
    private final static byte[] whiteLabelIcon = {0, 1};
    private final static byte[] partyIcon = {3, 3};
    
    private final static String[] doorSlamText = {
        "THE DOOR SLAMS IN YOUR",
        "FACE!", "",
        "IT SEEMS PEOH DIDDY ONLY",
        "LIKES VERY COOL DISCSTAS.", "",
        "YOU NEED TO GET COOLER TO",
        "SEE HIM!",
    };
    
    private final static String[] assistantText = {
        "AN ASSISTANT SAYS:", "",
        "\"PEOH DIDDY IS SPENDING",
        "THE WEEK IN MIAMI, COME",
        "BACK LATER\"", "",
        "YOU CAN\u2019T HAVE THE PARTY",
        "RIGHT NOW. COME BACK",
        "ANOTHER DAY.",
    };
    
    private final static String[] busyText = {
        "PEOH DIDDY IS A BUSY",
        "MAN. HE WANTS TO KNOW",
        "YOUR PLANS RIGHT AWAY:",
        "",
        "\"HOW MUCH DO YOU",
        "WANT TO SPEND? DON\u2019T",
        "BE CHEAP, DISCSTA!\"",
    };
    
    private final static String[] gangText = {
        "YOU SKANKY JOE AND THE",
        "GANG TRASH THE HOTEL ROOM",
        "AND DRINK TOO MUCH RUM.",
        "",
        "IN THE MORNING YOU STAGGER",
        "OUT WITH A HEADACHE.",
        "",
        "YOU GAIN COOL!",
    };
    
    /**
     * Row 0 is the big party and row 1 the small one; handlePartyChoice maps rows to prices and
     * result styles by this order.
     */
    private final static String[] payOptions = {
        "$10000",
        "$5000",
    };
    
    private final static byte[] boothIcon = {0, 2};
    
    private final static String[] boothClimbText = {
        "YOU THROW THE DJ FROM",
        "THE BOOTH, CLIMB INSIDE",
        "AND SHOUT:", "",
        "\"REMOVE YA! THIS IS",
        "A TAKEOVER!\"", "",
        "YOUR DUB PLATE STARTS",
        "SPINNING AND YOU CHECK",
        "THE CROWD'S REACTION...",
    };
    
    private final static String[] boothPushedText = {
        "YOU TRY TO CLIMB THE",
        "DJ BOOTH, BUT GET PUSHED",
        "AWAY BY THE DJ\u2019S FRIENDS.",
        "THEY SHOUT:", "",
        "\"COME BACK WHEN YOU",
        "HAVE A DUB PLATE!\"",
    };
    
    /**
     * The 12000 in this text must match the earnMoney amount in applyDubPlateSale.
     */
    private final static String[] dubPlateText = {
        "THE DJ CRAWLS BACK INTO", 
        "THE BOOTH AND IS", 
        "ABSOLUTELY RAVING ABOUT",
        "THE TUFF RIDDIM!",
        "",
        "HE GIVES YOU 12000 BUCKS",
        "FOR THE DUB PLATE!",
        "",
        "YOU GET COOLER!",
    };
    
    private final static String[] timeUpText = {
        "NO DAYS LEFT. COME TO JAH!",
    };

    
    
    /** Creates a new instance of ActionManager */
    public ActionManager(GameCanvas display) 
    {
        this.display = display;
    }
    
    public final void reset()
    {
		// randomBelow(100) yields 0 to 99, so values 0 to 79 open the organizer: an 80% chance.
		this.partyOpen = Utils.randomBelow(100) < 80;
        this.selectedRow = 0;
        this.selectedTopic = 0;
    }
    
    //############################################################
    //# MENU RENDERING
    //############################################################
    
    public final Panel createActionsWindow()
    {
        LocationScreen location = display.getGame().getLocation();
        String[] items = location.getMenuItems();
        
        Panel window = new Panel(this.display);
        window.setTitle( location.getLocationName( location.getLocationIndex() ) );
        window.setItems(items);
        // The second-to-last action is always shown disabled, so getMenuItems must keep that
        // entry in that position.
        window.setItemEnabled(items.length-2, false);
        // Style 0 routes this window's keys to handleActionSelect.
        window.setStyle((byte) 0);
        window.setFillColor(0x2a201d);
        window.setListener(this);
        // The last chosen row is restored so returning to the actions window keeps the cursor
        // where the player left it.
        window.setSelected(this.selectedRow);
        return window;
    }
    
    /**
     * Builds the topic list with style 2, reopened on the last chosen topic.
     */
    private final Panel createHelpWindow()
    {
        Panel window = new Panel(this.display);
        window.setTitle("HELP TOPICS");
        window.setIcon((byte) 4, (byte) 3);
        window.setItems(topics);
        window.setStyle((byte) 2);
        window.setListener(this);
        window.setSelected(this.selectedTopic);
        return window;
    }
    
    /**
     * Builds the read-only page for one topic with style 3; index must lie within topics,
     * topicIcons and helpPages.
     */
    private final Panel createHelpTopicWindow(int index)
    {
        byte[] icon = topicIcons[index];
        
        Panel window = new Panel(this.display);
        window.setTitle(topics[index]);
        window.setIcon(icon[0], icon[1]);
        window.setBody(helpPages[index]);
        window.setStyle((byte) 3);
        window.setSelectLabel("DONE");
        window.setListener(this);
        return window;
    }
    
    /**
     * Builds either the hand-over window or the refusal window, depending on whether the player
     * has a white label in promotion.
     */
    private final Panel createWhiteLabelWindow()
    {
        Panel window = new Panel(this.display);
        Player player = this.display.getGame().getStats();
        window.setTitle("PLAY WHITE LABEL");
        window.setIcon(whiteLabelIcon[0], whiteLabelIcon[1]);
        window.setListener(this);
        
        if( player.isPromoting() )
        {
            // The text is built per call because it embeds the player name.
            String[] textLines = {
                "YOU GIVE YOUR WHITE LABEL",
                "TO THE DJ.", "",
                "HE INTRODUCES THE TUNE AS",
                player.getPlayerName() + "'S SPECIAL!",
                "",
                "YOU NERVOUSLY AWAIT THE",
                "CROWD\u2019S REACTION...",                
            };
            
            // Style 4 only reacts to the confirm action, which leads on to the outcome window; the
            // back label is blanked to match.
            window.setStyle((byte) 4);
            window.setBody(textLines);
            window.setSelectLabel("CONTINUE");
            window.setBackLabel("");
        }
        else
        {
            // Style 5 only reacts to back, so the select label is blanked.
            window.setStyle((byte) 5);
            window.setBody(djTellsText);
            window.setSelectLabel("");
        }
        
        return window;
    }
    
    /**
     * Shows the result of a played white label and plays its sound at once; stats change only when
     * the player confirms, in applyWhiteLabelResult, which reads back the style set here (6, 7 or
     * 8).
     */
    private final Panel createOutcomeWindow(int outcome)
    {
        Panel window = new Panel(this.display);
        window.setIcon(whiteLabelIcon[0], whiteLabelIcon[1]);
        window.setListener(this);
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("");

        switch(outcome)
        {
            case 0:
            {
                window.setTitle("FAILURE");
                window.setBody(failureText);
                window.setStyle((byte) 6);
                JDMidlet.getSoundManager().playSound(2, 0);
            } break;
            case 1:
            {
                window.setTitle("SUCCESS");
                window.setBody(successText);
                window.setStyle((byte) 7);
                JDMidlet.getSoundManager().playSound(10, 0);
            } break;
            // Every outcome other than 0 and 1 lands here, so values of 2 or above all give the
            // bashment result.
            default:
            {
                window.setTitle("BASHMENT");
                window.setBody(bashmentText);
                window.setStyle((byte) 8);
                JDMidlet.getSoundManager().playSound(0, 0);
            } break;
        }
        
        return window;
    }
    
    /**
     * Chooses one of three party windows; the checks run in order, so the cool check wins over the
     * others.
     */
    private final Panel createPartyWindow()
    {
        Player player = this.display.getGame().getStats();
        Panel window = new Panel(this.display);
        window.setListener(this);
        
        window.setTitle("THROW A PARTY");
        window.setIcon(partyIcon[0], partyIcon[1]);
        
        // Any cool tier other than 2 is turned away; for example, tier 1 gets the door-slam text
        // even when partyOpen is true.
        if( player.getCoolTier() != 2 )
        {
            window.setBody(doorSlamText);
            window.setStyle((byte) 9);
            window.setSelectLabel("");
            return window;
        }
        
        // The payment choice appears only when the organizer is open and the player holds no dub
        // plate; if either fails, the assistant text below is shown instead.
        if( this.partyOpen && player.hasDubPlate() == false )
        {
            window.setBody(busyText);
            window.setStyle((byte) 11);
            window.setItems(payOptions);
            return window;
        }
        
        // Styles 9 and 10 are both closed only by back through handleCloseInput.
        window.setBody(assistantText);
        window.setStyle((byte) 10);
        window.setSelectLabel("");
        return window;
    }
    
    /**
     * style is 12 for the big party or 13 for the small one; applyPartyPayment reads it back to
     * decide what to charge.
     */
    private final Panel createPartyResultWindow(byte style)
    {
        Panel window = new Panel(this.display);
        window.setTitle("THROW A PARTY");
        window.setIcon(partyIcon[0], partyIcon[1]);
        window.setListener(this);
        window.setStyle(style);
        
        if(style == 12)
        {
            // A random artist name is taken from the record trade screen on each call to
            // personalize the story.
            RecordTradeScreen trading = this.display.getGame().getRecordTrade();

            String[] textLines = {
                "LOADS OF ARTISTS, DJS",
                "AND DISCSTAS TURN UP.",
                "THIS IS ONE OF THE BEST",
                "PARTIES OF THE YEAR!", "",
                "THE CHAMPAGNE FLOWS",
                "AND " + trading.getArtistName( trading.randomIndex() ),
                "TOASTS OVER A DUB PLATE",
                "WHICH YOU GET IN THE END!",
            };
            window.setBody(textLines);
        }
        else
        {
            window.setBody(gangText);
        }
        
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("");
        return window;
    }
    
    /**
     * Style 14 leads to the bashment window on confirm; style 15 only allows going back.
     */
    private final Panel createBoothWindow()
    {
        Player player = this.display.getGame().getStats();
        Panel window = new Panel(this.display);
        
        window.setTitle("CLIMB THE DJ BOOTH");
        window.setIcon(boothIcon[0], boothIcon[1]);
        window.setListener(this);
        
        // Climbing the booth only works after a big party has set the dub plate flag; otherwise the
        // player is pushed away.
        if( player.hasDubPlate() )
        {
            window.setStyle((byte) 14);
            window.setBody(boothClimbText);
            window.setSelectLabel("CONTINUE");
            window.setBackLabel("");
        }
        else
        {
            window.setStyle((byte) 15);
            window.setBody(boothPushedText);
            window.setSelectLabel("");
        }
        
        return window;
    }
    
    /**
     * Shows the dub plate sale with style 16; the money and cool are applied later, in
     * applyDubPlateSale.
     */
    private final Panel createBashmentWindow()
    {
        Panel window = new Panel(this.display);
        window.setTitle("BASHMENT");
        window.setIcon(boothIcon[0], boothIcon[1]);
        window.setListener(this);
        window.setStyle((byte) 16);
        window.setBody(dubPlateText);
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("");
        JDMidlet.getSoundManager().playSound(0, 0);
        return window;
    }
    
    /**
     * Style 17 offers confirm, which ends the game, or back, which returns to the actions window.
     */
    private final Panel createTimeUpWindow()
    {
        Panel window = new Panel(this.display);
        window.setTitle("TIME IS UP!");
        window.setListener(this);
        window.setStyle((byte) 17);
        window.setBody(timeUpText);
        window.setSelectLabel("CONTINUE");
        window.setBackLabel("BACK");
        window.setFillColor(0x2a201d);
        return window;
    }
    
    //############################################################
    //# INPUT HANDLING
    //############################################################
    
    public final void onAction(int key, Menu menu)
    {
        // The selection moves before dispatch, for every window style, so handlers that read
        // getSelected see the updated row.
        int action = KeyMap.toAction(key);
        
        if(action == 0)
            menu.selectPrevious();
        
        if(action == 1)
            menu.selectNext();
        
        // The style set when a window was built selects its handler; a style without a case here
        // throws.
        switch( menu.getStyle() )
        {
            case 0: this.handleActionSelect(action, (Panel)menu); break;
            case 2: this.handleHelpSelect(action, (Panel)menu); break;
            case 3: this.handleHelpTopicInput(action); break;
            case 4: this.handleOutcomeInput(action); break;
            case 5: this.handleReturnToShop(action); break;
            // Styles 6 to 8 share one handler, which tells them apart by the style value passed
            // in.
            case 6: case 7: case 8: this.applyWhiteLabelResult(action, menu.getStyle()); break;
            case 9: case 10: this.handleCloseInput(action); break;
            case 11: this.handlePartyChoice(action, (Panel)menu); break;
            // Styles 12 and 13 share one handler, which tells them apart by the style value passed
            // in.
            case 12: case 13: this.applyPartyPayment(action, menu.getStyle()); break;
            case 14: this.handleBoothInput(action); break;
            case 15: this.handleContinueInput(action); break;
            case 16: this.applyDubPlateSale(action); break;
            case 17: this.handleTimeUp(action); break;
            default: throw new RuntimeException("ActionManager.keyPressed(): unknown window type");
        }
    }
    
    
    // root window showing actions
    private final void handleActionSelect(int action, Panel menu)
    {
        // Action 4 opens the screen for the highlighted item and action 5 closes the actions
        // window; any other action does nothing here.
        GameEngine game = this.display.getGame();
        
        if(action == 4)
        {
            // The row is stored before opening the sub-screen so that every later
            // createActionsWindow call returns the cursor to it.
            this.selectedRow = menu.getSelected();
            JDMidlet.getSoundManager().playSound(6, 0);
            
            String item = menu.getCurrentItem();
            
            // Items are matched by comparing the label from getCurrentItem with these literals
            // using ==; a label with no matching branch throws below.
            if(item == "BUY & SELL RECORDS" || item == "VINTAGE DISC STORE")
            {
                RecordTradeScreen records = game.getRecordTrade();
                this.display.setMenu(records);
            }
            else if(item == "BUY WHITE LABEL")
            {
                this.display.setMenu(game.getWhiteLabel());
            }
            else if(item == "CLOTHES STAND" || item == "CLOTHES CART" || item == "HIGH FASHION EMPORIUM")
            {
                // One shared clothing screen serves all three stores; its title takes the store
                // label and its cursor goes back to the top on each visit.
                ClothingItems clothes = game.getClothes();
                clothes.setTitle(item);
                clothes.setCursor(0);
                this.display.setMenu(clothes);
            }
            else if(item == "LISTEN TO RUMOURS")
            {
                this.display.setMenu(game.getRumour().createMenu());
            }
            else if(item == "GIVE WHITE LABEL TO DJ")
            {
                gui.Menu whiteLabelWindow = this.createWhiteLabelWindow();
                this.display.setMenu(whiteLabelWindow);
            }
            else if(item == "CLIMB THE DJ BOOTH")
            {
                gui.Menu boothWindow = this.createBoothWindow();
                this.display.setMenu(boothWindow);
            }
            else if(item == "VISIT PARTY ORGANIZER")
            {
                gui.Menu partyWindow = this.createPartyWindow();
                this.display.setMenu(partyWindow);
            }
            else if(item == "VIEW CHARACTER")
            {
                gui.Panel character = game.getStats();
                this.display.setMenu(character);
            }
            else if(item == "VIEW HELP")
            {
                gui.Menu helpWindow = this.createHelpWindow();
                this.display.setMenu(helpWindow);
            }
            else if(item == "GO SOMEWHERE ELSE")
            {
                // With no days left, travel is replaced by the time-up prompt.
                if(game.getDaysLeft() == 0)
                {
                    Panel confirmWindow = this.createTimeUpWindow();
                    this.display.setMenu(confirmWindow);
                }
                else
                {
                    gui.Panel placeList = game.getLocation();
                    this.display.setMenu(placeList);
                }
            }
            else
            {
                throw new RuntimeException("ActionManager.actionsWindowkeyPressed(): unknown action");
            }
        }
        else if(action == 5)
        {
            // The row is saved before closing so the actions window reopens on it.
            this.selectedRow = menu.getSelected();
            this.display.setMenu(null);
        }
    }
    
    
    // HELP TOPICS menu
    private final void handleHelpSelect(int action, Panel menu)
    {
        if(action == 4)
        {
            // The topic is stored on both select and back so the list always reopens where the
            // player left it.
            this.selectedTopic = menu.getSelected();
            byte index = menu.getSelected();
            this.display.setMenu( this.createHelpTopicWindow(index) );
        }
             
        if(action == 5)
        {
            this.selectedTopic = menu.getSelected();
            this.display.setMenu( this.createActionsWindow() );
        }
    }
    
    
    // HELP INFO window
    private final void handleHelpTopicInput(int action)
    {
        // Confirm (DONE) skips the topic list and returns straight to the actions window; back
        // returns to the topic list.
        if(action == 4)
            this.display.setMenu( this.createActionsWindow() );
        
        if(action == 5)
            this.display.setMenu( this.createHelpWindow() );
    }
    
    
    // play white label window
    private final void handleOutcomeInput(int action)
    {
        // The result is read only when the player confirms, so it stays the same however long the
        // window stays open.
        Player player = this.display.getGame().getStats();
        
        // The label outlook picks the result: 0 is failure, 1 is success, anything else is
        // bashment.
        if( action == 4 )
            this.display.setMenu( this.createOutcomeWindow( player.getLabelOutlook() ) );
    }
    
    
    // white label result window
    private final void handleReturnToShop(int action)
    {
        // This handler belongs to the style 5 refusal window, not to a result window, and only
        // back is handled.
        if( action == 5 )
            this.display.setMenu( this.createActionsWindow() );
    }
    
    
    // white label result windows
    private final void applyWhiteLabelResult(int action, int style)
    {
        // Only confirm applies the result; back and any other action leave the window open.
        if(action != 4)
            return;
        
        Player player = this.display.getGame().getStats();
        
        // Failure ends the promotion with 0 money and subtracts 0.1 cool, success pays 5000 and
        // adds 0.12, and any other style pays 8000 and adds 0.15, all as FixedPoint fractions.
        switch(style)
        {
            case 6:
            {
                player.endPromotion(0);
                player.changeCoolness( -FixedPoint.divideInts(1, 10) );
                JDMidlet.getSoundManager().playSound(5, 0);
            } break;
            
            case 7:
            {
                player.endPromotion(5000);
                player.changeCoolness( FixedPoint.divideInts(12, 100) );
                JDMidlet.getSoundManager().playSound(3, 0);
            } break;
            
            default:
            {
                player.endPromotion(8000);
                player.changeCoolness( FixedPoint.divideInts(15, 100) );
                JDMidlet.getSoundManager().playSound(3, 0);
            } break;
        }
        
        this.display.setMenu( this.createActionsWindow() );
    }
    
    
    // throw a party window
    private final void handleCloseInput(int action)
    {
        if(action == 5)
            this.display.setMenu( this.createActionsWindow() );
    }
     
    
    // throw a party payment
    private final void handlePartyChoice(int action, Panel menu)
    {
        // Back closes the payment window; confirm tries to pay for the highlighted row.
        if(action == 5)
            this.display.setMenu( this.createActionsWindow() );
        
        if(action == 4)
        {
            Player player = this.display.getGame().getStats();

            // check if player has enough cash
            if( menu.getSelected() == 0 )
            {
                // With too little money nothing happens and the payment window stays open; for
                // example, 7000 money can buy the 5000 party but not the 10000 one.
                if( player.getMoney() >= 10000 )
                    this.display.setMenu( this.createPartyResultWindow((byte) 12) );
            }
            else
            {
                if( player.getMoney() >= 5000 )
                    this.display.setMenu( this.createPartyResultWindow((byte) 13) );
            }
        }
    }
    
    
    // throw a party result window
    private final void applyPartyPayment(int action, int style)
    {
        if(action != 4)
            return;
        
        Player player = this.display.getGame().getStats();
        
        // The money was checked in handlePartyChoice, so the deduction here cannot exceed what the
        // player had then.
        if(style == 12)
        {
            // big party, the player gets a dub plate
            player.setDubPlate(true);
            player.earnMoney(-10000);
            // The big party adds 0.06 cool and sets the dub plate flag that later unlocks the DJ
            // booth.
            player.changeCoolness( FixedPoint.divideInts(6, 100) );
        }
        else
        {
            // GANG TRASH HOTEL ROOM
            player.earnMoney(-5000);
            // The small party costs 5000, adds 0.03 cool and gives no dub plate.
            player.changeCoolness( FixedPoint.divideInts(3, 100) );
        }
        
        // Any paid party closes the organizer, so later visits show the assistant text until reset
        // rolls partyOpen again.
        this.partyOpen = false;
        JDMidlet.getSoundManager().playSound(11, 0);
        this.display.setMenu( this.createActionsWindow() );
    }
    
    
    // climb the DJ booth window
    private final void handleBoothInput(int action)
    {
        // REMOVE HIM 
        if(action == 4)
            this.display.setMenu( this.createBashmentWindow() );
    }
    
    
    // climb the DJ booth result window
    private final void handleContinueInput(int action)
    {
        // BACK TO THE ACTIONS
        if( action == 5 )
            this.display.setMenu( this.createActionsWindow() );
    }
    
    
    // climb the DJ booth result window
    private final void applyDubPlateSale(int action)
    {
        // GET COOL AND MONEY
        Player player = this.display.getGame().getStats();
        
        // Confirm sells the dub plate: the flag is cleared so the booth pushes the player away
        // again, 12000 is paid and 0.20 cool is added.
        if(action == 4)
        {
            JDMidlet.getSoundManager().playSound(3, 0);
            
            player.setDubPlate(false);
            player.earnMoney(12000);
            player.changeCoolness( FixedPoint.divideInts(20, 100) );
            
            this.display.setMenu( this.createActionsWindow() );
        }
    }
    
    
    // start a new game window
    private final void handleTimeUp(int action)
    {
        // Confirm ends the run by closing the menu, resetting the game, blocking input for 1000
        // and opening the game-over menu; back returns to the actions window.
        if(action == 4)
        {        
            this.display.setMenu(null);
            this.display.getGame().reset();
            this.display.disableInputFor(1000);
            this.display.openGameMenu(GameMenu.TYPE_GAME_OVER, 0);
            JDMidlet.getSoundManager().stop();
        }
        else if(action == 5)
            this.display.setMenu( this.createActionsWindow() );
    }

    //#############################################
    //# PERSISTENCE
    //#############################################
    
    public int getSaveSize()
    {
        // One byte: the partyOpen flag, written by writeState and read by the loading constructor.
        return 1;
    }
    
    public final void writeState(byte[] data, int index) 
    {
        // partyOpen is stored as 1 for true and 0 for false; the reader treats any non-zero byte
        // as true.
        data[index] = (byte)( this.partyOpen ? 1 : 0 );
    }
    
    /**
     * Restores a saved manager; selectedRow and selectedTopic are not saved, so they start at 0.
     */
    public ActionManager(byte[] data, int index, GameCanvas display) 
    {
        this(display);
        
        this.partyOpen = data[index] != 0;
    }
}
