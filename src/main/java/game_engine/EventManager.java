package game_engine;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;
import gui.Panel;
import midlet.JDMidlet;
import utilities.FixedPoint;
import utilities.Utils;

/**
 * Manages all in-game events (random and story-driven)
 * triggered during location visits.
 */
public class EventManager implements MenuListener
{
    /**
     * Canvas used to display event menus and messages.
     */
    private GameCanvas canvas;

    /**
     * Artist index used by the rare record event.
     */
    private int recordId;

    /**
     * Day used to limit how often the robbery event triggers.
     */
    private int lastEventDay;

    /**
     * Records grabbed during a riot, records offered to the tourist
     * and the fee asked by the witch doctor.
     */
    private int grabbedRecords, recordsToSell, donationPrice;

    /**
     * Current stage of the flirting storyline.
     */
    private int flirtStage;

    /**
     * Indicates whether the flirting storyline is over.
     */
    private boolean flirtDone;

    /**
     * Indicates whether Large Bwoy beat up the player
     * during the flirting storyline.
     */
    private boolean gangAttacked;

    /**
     * Current stage of the sound clash storyline.
     */
    private int stage;

    /**
     * Indicates whether the sound clash storyline has reached its end.
     */
    private boolean finished;

    /**
     * Indicates whether the player donated a record to the Holy Man.
     */
    private boolean holyManMet;

    /**
     * Record identifier involved in the donation mechanic.
     */
    private int donationRecord;

    /**
     * Indicates whether the player is currently waiting
     * for a choice after presenting an event window.
     */
    private boolean awaitingChoice;

    /**
     * Stores the player's choice while waiting for the next
     * interface interaction.
     */
    private int pendingChoice;

    /**
     * ID of the most recently triggered event.
     */
    private byte lastEvent;

    /**
     * Titles displayed for different event types.
     */
    private static final String[][] eventTitles = new String[][]
    {
        null, // 0: None
        new String[] { "YOUR MISSION" }, // 1: mission intro
        new String[] { "HURRY UP!" }, // 2: time running out warning
        new String[] { "CAUGHT LOITERING" }, // 3: arrest by police 
        new String[] { "NATIONAL LOTTERY" }, // 4: national lottery win
        new String[] { "ADMIRAL JORO", "NYAH MUGHE" }, // 5: white label at the shack
        new String[] { "MAGA DOG MICK", "SKANKY JOE" }, // 6: rare record rhythm
        new String[] { "DATING A GIRL" }, // 7: first date
        new String[] { "FAN APPRECIATION" }, // 8: legitimate fans
        new String[] { "SKANKY JOE" }, // 9
        new String[] { "SKANKY JOE" }, // 10: skanky joe's new hit 
        new String[] { "MAGAZINE MODEL" },  // 11: local photographer
        new String[] { "DUMPSTER DIVING" }, // 12: finding records
        new String[] { "FREE CLOTHES" },    // 13
        new String[] { "CLOTHES BARGAIN" }, // 14
        new String[] { "NEW TREND" }, // 15: new music trends
        new String[] { "ROBBERY" }, // 16: robbery
        new String[] { "PICKPOCKET" },  // 17: Random money loss
        new String[] { "DIS" }, // 18: Random coolness loss
        new String[] { "BAD BATCH" }, // 19: bad batch
        new String[] { "FOREIGNER" }, // 20: offer to buy record
        new String[] { "JOB OFFER" }, // 21: job offer
        new String[] { "SOUNDCLASH" }, // 22: soundclash
        new String[] { "CHAOTIC RIOT" }, // 23: chaotic riot
        new String[] { "STORMING COPS" }, // 24: storming cops
        new String[] { "SQUEAL" }, // 25: squeal on skanky joe 
        new String[] { "BUSINESS" }, // 26: shop deal
        new String[] { "TOURIST DEAL" }, // 27: tourist deal
        new String[] { "MAGA DOG MICK" }, // 28: special deal
        new String[] { "LIMO" }, // 29: new car
        new String[] { "WITCH DOCTOR" }, // 30: witch doctor
        new String[] { "THE GIRL" }, // 31: flirting storyline
        new String[] { "THE BOBO DREAD" } // 32: holy man / sound clash storyline
    };
    
    /**
     * Icon coordinates shown for each event.
     */
    private static final byte[][] eventIcons = new byte[][]
    {
        null, // 0: none
        new byte[] {4, 3},  // 1
        new byte[] {4, 3},  // 2
        new byte[] {4, 0},  // 3
        new byte[] {4, 2},  // 4
        new byte[] {0, 1},  // 5
        new byte[] {0, 5},  // 6
        new byte[] {2, 5},  // 7
        new byte[] {2, 4},  // 8
        new byte[] {2, 4},  // 9
        new byte[] {2, 4},  // 10
        new byte[] {2, 4},  // 11
        new byte[] {2, 0},  // 12
        new byte[] {1, 2},  // 13
        new byte[] {4, 4},  // 14
        new byte[] {0, 5},  // 15
        new byte[] {1, 4},  // 16
        new byte[] {0, 4},  // 17
        new byte[] {3, 2},  // 18
        new byte[] {2, 3},  // 19
        new byte[] {0, 2},  // 20
        new byte[] {0, 3},  // 21
        new byte[] {1, 1},  // 22
        new byte[] {3, 1},  // 23
        new byte[] {3, 1},  // 24
        new byte[] {4, 0},  // 25
        new byte[] {0, 0},  // 26
        new byte[] {0, 0},  // 27
        new byte[] {1, 0},  // 28
        new byte[] {2, 1},  // 29
        new byte[] {4, 1},  // 30
        new byte[] {2, 5},  // 31
        new byte[] {2, 2}   // 32
    };    
        
    /**
     * Creates a new event manager.
     * 
     * @param canvas The game canvas.
     */
    public EventManager(GameCanvas canvas)
    {
        this.canvas = canvas;
        this.lastEventDay = 0;
        this.awaitingChoice = false;
        // -128 lies outside the event id range 0..32, so no event can match it and the first event
        // after construction is never suppressed.
        this.lastEvent = -128;
    }

    /**
     * Creates a panel representing the specified event, or null if the
     * event should not be displayed.
     * 
     * @param eventId Event type identifier.
     * @return Newly created event panel.
     */
    public final Panel buildDialog(byte eventId)
    {
        if (eventId == 0)
            return null;
        if (!isEventAvailable(eventId))
            return null;
        // The same event is never shown twice in a row. The repeat is dropped and lastEvent is
        // reset, so a third trigger of that id is shown again. Event 3 is exempt and can repeat
        // every time.
        if (eventId == lastEvent && lastEvent != 3)
        {
            lastEvent = -128;
            return null;
        }

        // lastEvent is recorded only after all availability checks pass, so a rejected event does
        // not count as the previous one.
        lastEvent = eventId;
        Panel panel = new Panel(canvas);
        byte[] icon = eventIcons[eventId];
        // Events with more than one title pick one at random each time the dialog is built.
        String title = Utils.randomElement(eventTitles[eventId]);
                
        panel.setStyle(eventId);
        panel.setListener(this);
        panel.setTitle(title);
        panel.setIcon(icon[0], icon[1]);
        // getEventText runs before getChoiceLabels and may store state that applyOutcome reads
        // later, such as recordId for event 6 and recordsToSell for event 27.
        panel.setBody(getEventText(eventId));

        // A null label array means the event only informs. The player confirms with CONTINUE, and
        // handleSelection then passes outcome 0.
        String[] choices = getChoiceLabels(eventId);
        if (choices == null)
            panel.setSelectLabel("CONTINUE");
        else
        {
            panel.setItems(choices);
            panel.setSelectLabel("SELECT");
        }
        panel.setBackLabel("");
        
        return panel;
    }

    /**
     * Returns true if the specified event can be triggered in the current context.
     */
    private final boolean isEventAvailable(int eventId)
    {
        GameEngine engine = canvas.getGame();
        Player player = engine.getStats();
        WhiteLabel whiteLabel = engine.getWhiteLabel();
        RecordTradeScreen items = engine.getRecordTrade();
        
        switch (eventId)
        {
            // Event 5 also needs the white label not to be in state 2 yet. applyOutcome sets that
            // state, so the tip fires at most once until something else resets it.
            case 5: // White label only if not already promoting and not already found
                return !player.isPromoting() && whiteLabel.getState() != 2;
            case 12: // Dumpster diving only if there is lots of free space
                return player.getFreeCapacity() >= 2;
            case 13: // Free clothes only if that style is below 5
                return player.getStyle(2) < 5;
            case 15: // New musical trends only if the current trend has faded
                return !items.isHighlighted(engine.getDay());
            case 16: // Robbery only if player has money and records
                // Robbery is blocked while fewer than 2 days have passed since lastEventDay.
                if (engine.getDay() - lastEventDay < 2)
                    return false;
                if (player.getMoney() < 5)
                    return false;
                return player.getTotalRecords() >= 5; 
            case 17: // Loss of money only if the player has money to lose
                return player.getMoney() >= 50;
            case 19: // Bad batch only if the player is carrying >= 10 records 
                return player.getTotalRecords() >= 10;
            case 20: // A foreigner offers to buy a dub plate only if the player has one
            // Both dub plate events key off hasDubPlate. Flirt stage 3 sets that flag, and selling
            // or playing the plate clears it.
            case 22: // Soundclash only if the player has a dub plate
                return player.hasDubPlate();
            case 23: // Chaotic riot only if there is lots of free space
            // Riot and police events require free capacity of at least 2, because the stolen
            // amount is drawn with a lower bound of 2 in getOutcomeText.
            case 24: // Police storm only if there is lots of free space
                return player.getFreeCapacity() >= 2;
            case 26: // Own store only if the player does not already own it
                // The 550 threshold leaves money to spare over the 500 price charged in
                // applyOutcome.
                return !player.hasShop() && player.getMoney() >= 550; 
            case 27: // Tourist deal only if the player is carrying records
                // Five records are needed so that recordsToSell, rounded down to a multiple of 5,
                // is never 0.
                return player.getTotalRecords() >= 5; 
            case 28: // Special deal only if the player has money
                return player.getMoney() >= 50 && player.getRank() < 11;
            case 30: // Witch doctor only if the player has money
                return player.getMoney() >= 10;
            case 31: // Flirt
                return !flirtDone;
            case 32: // Sound clash
                return isClashReady();
            default:
                return true;
        }
    }
    
    /**
     * Returns true if the current stage of the sound clash storyline can be shown.
     */
    private final boolean isClashReady()
    {
        // Once the final clash stage has run, the storyline never shows again.
        if (finished)
            return false;        
        Player player = canvas.getGame().getStats();   
        switch (stage)
        {
            // The holy man stage needs at least one record, so getClashText always finds a slot to
            // offer.
            case 0: // Holy man enquiry (if the player has records)
                return player.getTotalRecords() > 0;
            case 1: // Bad boy chase (no conditions)
                return true;
            default: // Sound clash (if the player is cool enough)
                // The final stage waits until the player reaches cool tier 2. Until then the
                // storyline stays at that stage.
                return player.getCoolTier() == 2;
        }        
    }

    /**
     * Returns the text strings for the specified event.
     */ 
    private final String[] getEventText(int eventId)
    {
        GameEngine engine = canvas.getGame();
        LocationScreen location = engine.getLocation();
        RecordTradeScreen items = engine.getRecordTrade();
        Player player = engine.getStats();
        String[] text = null;

        switch (eventId)
        {
            case 1: // Mission intro
                text = new String[] {
                    "DO YOU HAVE WHAT IT TAKES",
                    "TO MAKE A FORTUNE SELLING",
                    "RECORDS IN KINGSTON?",
                    "",
                    "YOU HAVE 30 DAYS TO GET",
                    "RICH AND POPULAR!"
                };
                break;
            
            case 2: // Warning
                text = new String[] {
                    "IN THREE DAYS YOUR TIME",
                    "IS UP! ARE YOU RICH AND",
                    "COOL ENOUGH YET?", "",
                    "MAKE SURE YOU SELL OFF",
                    "EVERYTHING BEFORE THE END."
                };
                break;
            
            case 3: // Caught loitering (trenchtown visit)
                text = new String[] {
                    "OFFICER LEROY BUSTS YOU!", "",
                    "\"I DON'T WANT RABBLE LIKE",
                    "YOU IN MY PRECINCT!\"", "",
                    "HE SAYS NO LOW COOL TRASH",
                    "IS WELCOME HERE AND DRIVES",
                    "YOU TO TRENCHTOWN!"
                };
                break;
                
            case 4: // cold, hard cash
                text = new String[] {
                    "YEAH! IT IS YOUR LUCKY DAY!",
                    "YOU WIN ON THE JAMAICAN",
                    "NATIONAL LOTTERY.", "",
                    "YOU GET 1000 BUCKS!"
                };
                break;
                
            case 5: // White label at the shack
                text = new String[] {
                    "YOUR DJ FRIEND SAYS:", "",
                    "\"A GOOD WHITE LABEL JUST",
                    "ARRIVED AT THE SHACK, M0N!\"", "",
                    "THESE THINGS DON'T STAY",
                    "LONG ON THE SHELVES. HURRY",
                    "TO GET IT!"
                };
                break;
                
            case 6: // Rare record tip
                
                // The index is picked when the text is built and kept in recordId, so that
                // applyOutcome applies the tip to the same artist named in the message.
                recordId = items.findFreeIndex(engine.getDay());
        
                text = new String[] {
                    "YOU HEAR ANOTHER DISCSTA",
                    "HUMMING A NEW TUNE BY",
                    items.getArtistName(recordId) + ".",
                    "",
                    "WHEN HE SEES YOU, HE GOES",
                    "QUIET AND SMILES. IT LOOKS",
                    "LIKE HE KNOWS A SECRET."
                };
                break;
                
            case 7: // First date (+ Coolness)
                text = new String[] {
                    "YOU MANAGED TO SMOOTH-",
                    "TALK YOUR WAY INTO A DATE",
                    "WITH A LOCAL DAWTA!", "",
                    "YOU GET COOLER!"
                };
                break;

            case 8: // Fan appreciation (+ Coolness)
                text = new String[] {
                    "PEOPLE ARE STARTING TO DIG",
                    "YOUR STYLE! YOU HEAR A GIRL",
                    "SHOUT:", "",
                    "\"HEY MAN, NICE OUTFIT!\"", "",
                    "YOU GET COOLER!"
                };
                break;

            case 9: // Skanky Joe's hit (+ Coolness)
            case 10:
                text = new String[] {
                    "SKANKY JOE RELEASES A HIT",
                    "WITH YET ANOTHER",
                    "MONOTONOUS SCAT TUNE!", "",
                    "AS A FRIEND OF HIS YOU",
                    "ALSO GET COOLER!"
                };
                break;

            case 11: // Photoshoot (+ Coolness)
                text = new String[] {
                    "A PHOTOGRAPHER WANTS TO",
                    "HAVE YOUR PICTURE FOR A",
                    "MAGAZINE!", "",
                    "NOW YOU GET EVEN MORE",
                    "RECOGNIZED IN THE STREETS!", "",
                    "YOU GET COOLER!"
                };
                break;
                
            case 12: // Free records
                
                text = new String[] {
                    "YOU LOOK FOR THINGS IN THE",
                    "TRASH.", "",
                    "WHILE DUMPSTER DIVING, YOU",
                    "FIND SOME TUFF TUNES.", "",
                    "YOU GET SOME RECORDS!"
                };
                
                break;
                
            case 13: // Free cool clothes
                        
                text = new String[] {
                    "SOME KIDS ARE SELLING",
                    "COOL CLOTHES.", "",
                    "\"HEY, DISCSTA! TRY OUT OUR",
                    "STUFF!\", THEY SAY, GIVING",
                    "YOU A FREE PAIR OF PANTS!", "",
                    "YOU GET COOLER!"
                };
                break;
                
            case 14: // Half price clothes
                        
                text = new String[] {
                    "A STALL IS SELLING CLOTHES",
                    "FOR HALF THE REGULAR",
                    "PRICE.", "",
                    "\"I'M PRACTICALLY GIVING IT",
                    "AWAY\", THE SELLER MUTTERS.", "",
                    "A GOOD DAY TO BUY CLOTHES!"
                };
                break;

            case 15: // New trend
            
                String[] genres = {
                        "HIP-HOP", "GABBER", "DEATH METAL",
                        "GOTH", "SPEED GARAGE", "R&B"
                };
                
                String trend = Utils.randomElement(genres);
                
                text = new String[] {
                        "A WAVE OF " + trend,
                        "FEVER HAS TAKEN OVER THE",
                        "CITY. PEOPLE SAY:", "",
                        "\"DANCEHALL AND REGGAE",
                        "ARE OVER THE HILL!\"", "",
                        "RECORD PRICES GO DOWN FOR",
                        "SOME TIME."
                };
                break;
                
            case 16: // Robbery
            
                String[] gangs = {
                    "SOUND SYSTEM HENCHMEN",
                    "RUDE BOYS",
                    "CRACK HEADS",
                    "LARGE BWOY'S GANG",
                    "GHETTO SUFFERAHS"
                };
                String gang = Utils.randomElement(gangs);
                
                text = new String[] {
                    "YOU WERE ROBBED BY",
                    gang + ".", "", "THEY GRABBED SOME OF YOUR",
                    "MONEY AND OTHER STUFF.", "",
                    "IT'S A TUFF BUSINESS!"
                };
                break;

            case 17: // Money loss (pickpocket)

                text = new String[] {
                    "A SHADY FIGURE PUSHED YOU",
                    "AND QUICKLY DISAPPEARED",
                    "WITH A GRIN ON HIS FACE.", "",
                    "YOU LOST SOME MONEY!"
                };
                
                break;
                
            case 18: // Coolness loss
                
                String[][] rhymes = new String[][] {
                        new String[] {
                            "A GIRL GIVES YOU A PASSING",
                            "COMMENT:", "", "\"BEING POOR IS NO EXCUSE",
                            "FOR LOOKING LIKE A BUM",
                            "RAG!\"", "", "YOU LOSE COOL!"
                        },
                        new String[] {
                            "A GIRL GIVES YOU A PASSING",
                            "COMMENT:", "", "\"DON'T YOU EVER WASH?\"",
                            "", "YOU LOSE COOL!"
                        },
                        new String[] {
                            "A GIRL GIVES YOU A PASSING",
                            "COMMENT:", "", "\"MAN TODAY'S YOUTH HAVE",
                            "NO STYLE!\"", "", "YOU LOSE COOL!"
                        }
                };
                
                // One of the three comments is picked at random, with equal weight.
                text = rhymes[Utils.randomBelow(rhymes.length)];                
                break;

            case 19: // Loss of records (bad batch)

                text = new String[] {
                    "SOME OF YOUR RECORDS ARE",
                    "OF POOR QUALITY.", "",
                    "SHOP OWNERS AVOID BUYING",
                    "FROM YOU AND YOU MUST DUMP",
                    "THE BAD RECORDS.", "",
                    "YOU LOSE SOME RECORDS!"
                };
                
                break;
                
            case 20: // Foreigner
                text = new String[] {
                    "A LANKY WESTERNER WANTS",
                    "TO BUY A DUB PLATE.", "",
                    "\"IT WILL MAKE A BASHMENT",
                    "BACK HOME IN EUROPE!\"", "",
                    "HE OFFERS YOU 25000 BUCKS",
                    "FOR YOUR DUB PLATE."
                };
                break;
            
            case 21: // Job offer
                text = new String[] {
                    "A POSH UPTOWN RESIDENT",
                    "ASKS IF YOU WOULD LIKE TO",
                    "EARN \"A PENNY OR TWO\"",
                    "CLEANING THEIR POOL.", "",
                    "DO YOU TAKE IT?"
                };
                break;

            case 22: // Soundclash
                String loc = location.getLocationName(location.getLocationIndex());
                text = new String[] {
                    loc + " HAS TURNED",
                    "INTO A HUGE SOUNDCLASH!", "",
                    "THIS COULD BE YOUR CHANCE",
                    "TO PLAY YOUR DUB PLATE!",
                };
                break;

            case 23: // Chaotic riot
                text = new String[] {
                    "THERE IS A RIOT AND SOMEONE",
                    "SHOUTS:", "", "\"HEY MAN! THERE ARE TONS",
                    "OF RECORDS HERE!\"", "",
                    "DO YOU TRY TO STEAL THEM?"
                };
                break;

            case 24: // Storming cops
                text = new String[] {
                    "THE POLICE TRY TO SHUT",
                    "DOWN THE DANCEHALL. ALL",
                    "THE PEOPLE RUN AWAY IN",
                    "PANIC AND CHAOS RULES!", "",
                    "DO YOU WANNA TRY TO STEAL",
                    "SOME RECORDS?"
                };
                break;
                
            case 25: // Squeal
                text = new String[] {
                    "SKANKY JOE IS WANTED BY",
                    "THE POLICE.", "",
                    "A COP OFFERS $2000 FOR",
                    "TIPS ON HOW TO FIND HIM.", "",
                    "DO YOU HELP THE COP?"
                };                
                break;
                
            case 26: // Own store
                text = new String[] {
                    "AN OLD FRIEND WANTS TO",
                    "SELL HIS SHOP TO YOU.", "",
                    "YOU HAVE TO PAY 500 BUCKS.", "",
                    "DO YOU WANT HIS SHOP?"
                };                
                break;
                
            case 27: // Tourist deal
                // Rounds the tourist offer down to a multiple of 5, capped at 20. For example, 23
                // records gives 20, 17 gives 15, and 5 gives 5.
                recordsToSell = (player.getTotalRecords() / 5) * 5;
                recordsToSell = Math.min(20, recordsToSell);
                text = new String[] {
                    "YOU GET THE CHANCE TO SELL",
                    "RECORDS TO A TOURIST.", "",
                    "\"I'LL GIVE YOU A GOOD PRICE",
                    "FOR " + recordsToSell + " OF YOUR RECORDS!\"", "",
                    "DO YOU WANT TO SELL?"
                };                
                break;
                
            case 28: // Special deal
                text = new String[] {
                    "YOU STUMBLE INTO MAGA DOG",
                    "MICK WHO ASKS YOU:", "",
                    "\"DO YOU WANT MY OLD RECORD",
                    "BAG FOR 50 BUCKS?\"", "",
                    "DO YOU WANT IT?"
                };       
                break;
                
            case 29: // Limousine
                text = new String[] {
                    "A FRIEND WANTS TO TAKE YOU",
                    "TO UPTOWN IN HIS NEW CAR.",
                    "HE SAYS:", "",
                    "\"GOOD SHOPS THERE, MAN,",
                    "COME ON!\"", "",
                    "DO YOU WANT TO GO?"
                };                
                break;
                
            case 30: // Witch doctor
                text = new String[] {
                    "THE WITCH DOCTOR ASKS",
                    "FOR SOME MONEY.", "",
                    "\"TIMES A HARD THESE DAYS",
                    "FI WITCH DOCTORS\", HE",
                    "COMPLAINS.", "",
                    "WHAT DO YOU DO?"
                };                
                break;
                
            case 31: // ChickChuck
                switch (flirtStage)
                {
                    case 0: // Flirt level 1
                        text = new String[] {
                            "A GIRL WALKS BY WITH A TINY",
                            "SMILE PLAYING ON HER LIPS.", "",
                            "WILL YOU DARE TO FLIRT",
                            "WITH HER?"
                        };                
                        break;
                    case 1: // Flirt level 2
                        text = new String[] {
                            "THE GIRL YOU MET EARLIER",
                            "HAS TURNED UP AGAIN. SHE IS",
                            "SIPPING ON A BROWN STRIPE",
                            "BEER AND SAYS:", "",
                            "\"HELLO, HANDSOME!\"", "",
                            "DO YOU TALK TO HER?"
                        };                
                        break;
                    case 2: // Flirt level 3 (recording)
                        text = new String[] {
                            "YOU MEET THE GIRL AGAIN AND",
                            "HER BROTHER-IN-LAW TOO!", "",
                            "HE INVITES YOU TO HIS STUDIO",
                            "AND LETS YOU RECORD A DUB",
                            "PLATE OVER A HOT RIDDIM!", "",
                            "YOU GET THE DUB PLATE AND",
                            "2000 BUCKS FOR THE WORK!"
                        };
                        break;
                    default: // Unknown flirt stage
                        // flirtStage only reaches 0..2 while flirtDone is false. Stage 2 ends the
                        // storyline, so any other value here means the saved or internal state is
                        // inconsistent.
                        throw new RuntimeException("EventManager.getText(): ChickChuck");
                }
                break;
                
            case 32: // Sound clash
                text = getClashText();
                break;
        }
        
        return text;
    }
    
    private final String[] getClashText()
    {
        GameEngine engine = canvas.getGame();
        Player player = engine.getStats();
        RecordTradeScreen items = engine.getRecordTrade();
        String[] text;  
        switch (stage)
        {
            case 0:
                // Picks the first slot from 0 to 6 that holds a record. isClashReady guarantees
                // one exists, and advanceClashStage removes the record from this same slot.
                for (int i = 0; i < 7; i++)
                    if (player.getRecordCount(i) > 0)
                    {
                        donationRecord = i;
                        break;
                    }
                text = new String[] {
                    "YOU GET INTO A DISCUSSION",
                    "WITH A HOLY MAN. HE SAYS:", "",
                    "\"WOULD YOU LIKE TO DONATE",
                    "A RECORD BY THE ARTIST",
                    items.getArtistName(donationRecord) + " TO MY",
                    "RASTA MOVEMENT?\""
                };
                break;
            case 1:
                // The text depends on the choice made at stage 0. Stage 1 has no choices, so the
                // outcome comes only from holyManMet.
                if (holyManMet)
                    text = new String[] {
                        "YOU ARE ATTACKED BY LARGE",
                        "BWOY AND HIS GANG.", "",
                        "SUDDENLY THE HOLY MAN YOU",
                        "MET BEFORE ARRIVES WITH",
                        "HIS FRIENDS!", "",
                        "TOGETHER YOU WIN THE FIGHT!"
                    };
                else
                    text = new String[] {
                        "YOU MEET THE HOLY MAN",
                        "AGAIN. SUDDENLY, LARGE",
                        "BWOY PASSES BY.", "",
                        "HE BEATS THE S**T OUT OF",
                        "YOU. THE HOLY MAN JUST",
                        "LAUGHS."
                    };
                break;
            default:
                text = new String[] {
                    "YOUR HOLY FRIENDS HAVE A",
                    "SOUND CLASH AGAINST THE",
                    "FALSE PROPHETS SOUND",
                    "SYSTEM.", "",
                    "THEY INVITE YOU TO JOIN",
                    "THE CLASH ON THEIR SIDE.", "",
                    "DO YOU WANT TO?"
                };
                break;                
        }
        
        return text;
    }
    
    private final String[] getChoiceLabels(int eventId)
    {
        Player player = canvas.getGame().getStats();
        String[] labels = null;
        switch (eventId)
        {
            case 20: // Foreigner (Sell / Keep)
                labels = new String[] {"\"IT'S A DEAL!\"", "\"NAH, I'LL KEEP IT!\""};
                break;
            case 21: // Job offer (Take job / Refuse)
                labels = new String[] {"\"IT'S A DEAL!\"", "\"NAH WORK FI BABYLON!\""};
                break;
            case 22: // Soundclash (Play / Sell)
                labels = new String[] {"\"PLAY MY DUB PLATE!\"", "\"I SELL MY DUB PLATE!\""};
                break;
            case 23: case 24: // Riot / Police storm (Steal / Leave)
                labels = new String[] {"\"YEAH, SURE!\"", "\"I MAN NAH STEAL!\""};
                break;
            case 25: // Squeal (Nah help Babylon! / It is a deal)
                labels = new String[] {"\"NAH HELP BABYLON!\"", "\"IT'S A DEAL!\""};
                break;
            case 26: // Own a shop (It is a deal / No thanks)
                labels = new String[] {"\"IT'S A DEAL!\"", "\"NO THANKS!\""};
                break;
            case 27: // Tourist Deal (Go home to Babylon! / It is a deal)
                labels = new String[] {"\"GO HOME TO BABYLON!\"", "\"IT'S A DEAL!\""};
                break;
            case 28: // Special Deal (Its a Deal / I Man Nah Interested)
                labels = new String[] {"\"IT'S A DEAL!\"", "\"I MAN NAH INTERESTED!\""};
                break;
            case 29: // Limousine (Sure, I'll go / I'm not interested)
                labels = new String[] {"\"SURE, I'LL GO!\"", "\"I'M NOT INTERESTED!\""};
                break;
            case 30: // Witch Doctor fee (half of all money, min 10, max 200)
                // Witch doctor fee is half the money, rounded down to tens, clamped to 10..200.
                // For example, 375 gives 180, 15 gives 10, and 1000 gives 200. The event needs at
                // least 10 money to appear.
                donationPrice = player.getMoney() / 2;
                donationPrice = Math.max(10, (donationPrice / 10) * 10);
                donationPrice = Math.min(200, donationPrice);
                // The pay option is index 1, which is what getOutcomeText and applyOutcome test
                // for.
                labels = new String[] {"IGNORE", "GIVE " + donationPrice + " BUCKS"};
                break;
            case 31: // ChickChuck (Sure, I'll flirt / Nah, I'll ignore her)
                switch (flirtStage)
                {
                    case 0:
                        labels = new String[] {"\"SURE I'LL FLIRT!\"", "\"NAH, I'LL IGNORE HER!\""};
                        break;
                    case 1:
                        labels = new String[] {"\"I'LL TALK TO HER!\"", "\"NAH, I'LL IGNORE HER!\""};
                        break;
                    // Stage 2 offers no choice and is shown with CONTINUE only.
                    default:  
                        labels = null;
                        break;
                }
                break;
            case 32: // Sound clash
                labels = getClashChoices();
                break;
        }
        
        return labels;
    }
    
    private final String[] getClashChoices()
    {
        String[] labels = null;
        switch (stage)
        {
            case 0:
                labels = new String[] {"\"YES, HOLY ONE!\"", "\"NAH, NOT INTERESTED!\""};
                break;
            case 1:
                // Stage 1 has no choices, so the fight result is fixed by holyManMet.
                break;
            default:
                labels = new String[] {"\"SURE, I'LL JOIN!\"", "\"SORRY, I'M BUSY!\""};
                break;
                
        }
        return labels;
    } 
    
    /**
     * Returns the text shown after the player made a choice.
     * 
     * @param eventId Event type identifier.
     * @param outcome Index of the selected choice.
     * @return null if no text to display
     */
    private final String[] getOutcomeText(int eventId, int outcome)
    {
        GameEngine engine = canvas.getGame();   
        Player player = engine.getStats();
        RecordTradeScreen items = engine.getRecordTrade();
        String[] text = null;
        
        switch (eventId)
        {
            case 21: // Job offer
                if (outcome == 0)
                    text = new String[] {
                        "AFTER 12 HOURS OF GRUELING", "WORK IN THE EMPTY POOL,",
                        "YOU END UP ON THE STREET", "WITH A CRISP 10 DOLLAR", "BILL.", "",
                        "YOU MANAGE TO KEEP YOUR", "COOL AND GET EVEN COOLER!"
                    };
                else
                    text = new String[] {
                        "THE POSH UPTOWN RESIDENT", "CALLS THE POLICE TO REPORT",
                        "A TRESPASSER - YOU!", "", "THE POLICE TAKE YOU TO", "TRENCHTOWN.",
                        "", "BUT IT MAKES YOU COOLER!"
                    };
                break;
            
            case 22: // Soundclash
                if (outcome == 0)
                    text = new String[] {
                        "A SOUNDCLASH DJ PLAYS", "YOUR DUB PLATE AND THE",
                        "CROWD GOES WILD!", "", "THEY BUY THE DUB PLATE", 
                        "FOR $20000, AND YOU PLAY", "THE REST OF THE CLASH!", "",
                        "YOU GET COOLER AND RICHER!"
                    };
                else
                    text = new String[] {
                        "A SOUND SYSTEM GIVES YOU", "15000 BUCKS FOR IT.", "", "YOU STROLL AWAY HAVING",
                        "MADE A PRETTY GOOD DEAL.", "", "YOU GET 15000 BUCKS!"
                    };
                break;
                
            case 23: case 24: // Riot / Police storm
                // The number of records grabbed is drawn here, while the outcome text is built,
                // and stored in grabbedRecords. applyOutcome adds exactly this number, so the text
                // and the effect agree. This only works because the outcome dialog is always built
                // before applyOutcome for these events.
                grabbedRecords = Utils.randomRange(2, Math.min(player.getFreeCapacity(), 5));
                if (outcome == 0)
                {
                     // + Records, - Coolness
                    text = new String[] {
                        "YOU TRY TO GRAB AS MANY", "RECORDS AS POSSIBLE.", "",
                        "YOU GET " + grabbedRecords + " RECORDS BUT", "LOSE SOME COOL!"
                    };
                }
                else
                    text = new String[] {
                        "YOU LEAVE THE PLACE EMPTY", "HANDED BUT WITH A CLEAN",
                        "CONSCIENCE.", "", "YOU GET COOLER!"
                    };
                break;
                
            case 25: // Squeal
                if (outcome == 0)
                    text = new String[] {
                        "THE COP GETS MAD BUT", "SKANKY JOE THANKS YOU",
                        "FOR BEING SUCH A GOOD", "FRIEND.", "", "YOU GET COOLER!"
                    };
                else
                    text = new String[] {
                        "YOU TELL THE COP ALL", "ABOUT SKANKY JOE.", "",
                        "THE COP SOON HAS HIM IN", "JAIL ON A LONG SENTENCE.", "",
                        "YOU GET 2000 BUCKS BUT", "LOSE SOME COOL!"
                    };
                break;

            case 26: // Own a shop
                if (outcome == 0)
                    text = new String[] {"YOU BUY THE SHOP.", "",
                        "IT WILL GIVE YOU SOME", "MONEY EVERY DAY NOW!"};
                else
                    text = new String[] {"YOUR FRIEND SAYS:", "",
                        "\"OK, I WILL TRY TO SELL", "IT TO FREDDY THE FENCE.\""};
                break;
                
            case 27: // Tourist deal                    
                // For the tourist, index 1 means selling and index 0 means refusing, matching the
                // label order.
                if (outcome == 1)
                    text = new String[] {
                        "YOU SELL THE RECORDS TO", "HIM AND MAKE A REALLY GOOD",
                        "DEAL!"
                    };
                else
                    text = new String[] {
                        "THE TOURIST MUTTERS:", "",
                        "\"MAGA DOG MICK WAS MUCH", "NICER TO ME.\"", "",
                        "YOU GET COOLER!"
                    };
                break;
                                    
            case 30: // Witch doctor fee
                // Paying shows no follow-up panel, so handleSelection applies the fee straight
                // away.
                if (outcome == 1) // Pay
                {} // No outcome text
                else
                    text = new String[] {"HE LOOKS AT YOU WITH", "A FEARFUL STARE AND",
                        "SAYS:", "", "\"I MAN NAH TINK YOU COOL",
                        "DISCSTA!!\"", "", "YOU LOSE COOL!"};
                break;
                
            case 31: // ChickChuck
                switch (flirtStage)
                {
                    case 0: // Flirt level 1
                        // The Large Bwoy line at stage 0 is text only. Both random branches lead
                        // to the same effect in applyOutcome.
                        if (outcome == 0)
                            text = (Utils.randomBelow(100) < 50 ?
                                new String[] {
                                    "YOU ESTABLISH EYE CONTACT", "BUT SOON THE STRANGER",
                                    "GETS LOST IN THE CROWD."} :
                                new String[] {
                                    "LARGE BWOY SPOTS YOU", "FLIRTING WITH HIS GIRL.",
                                    "HE VOWS TO MESS YOU UP!"});
                        else
                            text = new String[] {
                                "YOU LOOK THE OTHER WAY.", "THE STRANGER LEAVES THE",
                                "SCENE WITH A DISAPPOINTED", "LOOK ON HER FACE."};
                        break;

                    case 1: // Flirt level 2
                        if (outcome == 0)
                        {
                            // A 25% chance of the attack. The result is stored in gangAttacked,
                            // which applyOutcome reads to move the player. That is why this text
                            // must be built before applyOutcome runs.
                            if (Utils.randomBelow(100) < 25) // Large Bwoy attacks
                            {
                                gangAttacked = true;
                                text = new String[] {
                                    "LARGE BWOY, HER BOYFRIEND,", "TURNES UP!", "",
                                    "HE BEATS YOU TO A PULP AND", "TELLS YOU ABOUT THE VIRTUE",
                                    "OF BEING POOR AND CLEAN.", "",
                                    "YOU WAKE UP BADLY BEATEN", "IN TRENCHTOWN!"};                            
                            }
                            else // Flirt level 3
                            {
                                gangAttacked = false;
                                text = new String[] {
                                    "YOU SIT DOWN AND TALK.", "",
                                    "SHE TELLS YOU ABOUT HER", 
                                    "BROTHER-IN-LAW, WHO IS A", 
                                    "BIG PRODUCER.", "",
                                    "\"MAYBE YOU WANT TO MEET",
                                    "HIM SOME DAY?\", SHE SAYS."};
                            }
                        }
                        else
                            text = new String[] {
                                "YOU PANIC AND WALK AWAY.", "",
                                "AFTERWARDS, YOU CAN'T",
                                "UNDERSTAND WHY YOU DID", "NOT TAKE THE CHANCE."};                        
                        break;

                    default: // Recording, no outcome text
                        break;
                }
                break;
                
            case 32: // Sound clash
                // Calls the single-argument overload, which depends on the sound clash stage.
                text = getOutcomeText(outcome);
                break;
                
        }
        
        return text;
    }
    
    /**
     * Returns the text shown after a choice in the sound clash storyline.
     * 
     * @param outcome Index of the selected choice.
     * @return null if no text to display
     */
    private final String[] getOutcomeText(int outcome)
    {
        GameEngine engine = canvas.getGame();   
        Player player = engine.getStats();
        String[] text = null;
        
        switch (stage)
        {
            case 0: // Give/Decline Donation
                if (outcome == 0)
                    text = new String[] {
                        "YOU GIVE HIM THE RECORD. HE", "WALKS AWAY WITH A HAPPY",
                        "SMILE SAYING:", "", "\"THANKS, MON! GIVE THANKS",
                        "AND PRAISE TO JAH!\""
                    };
                else
                    text = new String[] {
                        "YOU TURN HIM DOWN AND HE",
                        "LOOKS A LITTLE SAD SAYING:", "",
                        "\"MY CHILD, REMEMBER THAT",
                        "YOU MUST GIVE IF YOU WANT",
                        "TO GET.\""
                    };
                break;
            case 1: // Run from gang
                if (holyManMet)
                    text = new String[] { "AFTER THE FIGHT, YOU AND",
                        "THE HOLY MEN TAKE THE", "GANGSTER'S MONEY.", "",
                        "YOU GET COOLER TOO!"};
                break;
            default: // Sound clash
                if (outcome == 0)
                {
                    // hasDubPlate is read here before advanceClashStage clears it, so the text
                    // matches the reward that applyOutcome pays afterwards.
                    if (player.hasDubPlate())
                        text = new String[] {
                            "YOU SPIN YOUR SECRET DUB", "PLATE LIKE A MAD MAN!", "",
                            "THE CLASH IS A SUCCESS!", 
                            "YOU AND YOUR FRIENDS WIN!", "",
                            "THE BOBOS GIVE YOU 2000",
                            "BUCKS FOR YOUR DUB PLATE.", "",
                            "YOU GET COOLER TOO!"};
                    else
                        text = new String[] {
                            "THE BOBOS CAN NOT KEEP", "THE FALSE PROPHETS FROM",
                            "WINNING.", "",
                            "THEIR SPECIAL DUB PLATES", "WERE TOO HARD TO MATCH!"};                   
                }
                else
                {
                    if (player.hasDubPlate())
                        text = new String[] {
                            "THE NEXT DAY, YOU HEAR", "ABOUT THE SOUND CLASH.", "",
                            "THE BOBOS LOST AGAINST THE", "FALSE PROPHETS.", "",
                            "THEY COULD HAVE DONE", "BETTER WITH YOU ON THEIR",
                            "SIDE!"};
                    else
                        text = new String[] {
                            "THE NEXT DAY, YOU HEAR", "ABOUT THE SOUND CLASH.", "",
                            "THE BOBOS LOST AGAINST THE", "FALSE PROPHETS."};                   
                }
                break;
        }
        
        return text;
    }    
    
    /**
     * Creates the panel showing the result of a choice.
     * 
     * @param eventId Event type identifier.
     * @param outcome Index of the selected choice.
     * @return null if outcome has no additional text
     */
    private final Panel buildOutcomeDialog(byte eventId, int outcome)
    {
        String[] text = getOutcomeText(eventId, outcome);
        if (text == null)
            return null;

        Panel panel = new Panel(canvas);
        // The outcome panel reuses the event's icon and style. handleSelection reads the style
        // back as the event id when the panel is confirmed.
        panel.setIcon(eventIcons[eventId][0], eventIcons[eventId][1]);
        panel.setBody(text);
        panel.setSelectLabel("CONTINUE");
        panel.setBackLabel("");
        panel.setListener(this);
        panel.setStyle(eventId);
        
        return panel;
    }

    /**
     * Applies the effects of an event.
     * 
     * @param eventId Event type identifier.
     * @param outcome Index of the choice selected in the event dialog.
     *        Always 0 if the event dialog has only one option (such as "CONTINUE")
     */
    private final void applyOutcome(byte eventId, int outcome)
    {
        // The sound is chosen before any state changes. getFlirtSound and getClashSound read
        // flirtStage, stage and hasDubPlate, which the switch below modifies.
        int sound = getOutcomeSound(eventId, outcome);
        if (sound != -1)
            JDMidlet.getSoundManager().playSound(sound, 10);
        
        GameEngine engine = canvas.getGame();   
        LocationScreen location = engine.getLocation();
        Player player = engine.getStats();
        WhiteLabel whiteLabel = engine.getWhiteLabel();
        RecordTradeScreen items = engine.getRecordTrade();
        ClothingItems clothes = engine.getClothes();

        switch (eventId)
        {
            case 2: // Time running out
                // The warning took the place of the day's roll, so the day's location event is
                // rolled now, with the sound and short input lock that travel uses. The lock keeps
                // a held key from skipping straight past it. With no event, setMenu is given null.
                Panel menu = location.rollEvent();
                if (menu != null)
                {
                    JDMidlet.getSoundManager().playSound(4, 10);
                    canvas.disableInputFor(1200);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {}
                }
                canvas.setMenu(menu);
                break;
                
            case 3: // Caught loitering
                // Same destination the loitering text and the job refusal send the player to.
                location.setLocation((byte) 1);
                break;
                
            case 4: // National lottery
                player.earnMoney(1000);
                break;

            case 5: // White label at the shack
                whiteLabel.setState(2);
                break;
                
            case 6: // Rare track
            {
                // The tip covers 2 to 4 records from the artist stored in recordId.
                int amount = 2 + Utils.randomBelow(3);
                items.setRange(engine.getDay(), recordId, 2, amount);
                break;
            }
            case 7: // First date (+Coolness)
            case 8: // Fan appreciation
            case 9: // Skanky Joe's hit
            case 10:
            case 11: // Photoshoot
                // Raises coolness by 0.05 in fixed point.
                player.changeCoolness(FixedPoint.divideInts(5, 100));
                break;            
            case 12: // Dumpster diving - use any free slot on backpack
            {
                int index = items.findFreeIndex(engine.getDay());
                // Finds at least 2 and at most 5 records. Availability requires free capacity of 2
                // or more.
                int amount = Utils.randomRange(2, Math.min(5, player.getFreeCapacity()));
                player.addRecordsToSlot(index, amount);
                break;
            }
            case 13: // Free cool clothes
                player.setStyle(2, player.getStyle(2) + 1);
                break;
            case 14: // Half price clothing                        
                clothes.setBargainDay(engine.getDay());
                break;
            case 15: // New trend
                items.setHighlightStart(engine.getDay());
                break;
            case 16: // Stealing/mugging (lose money and records)
                // Takes 20% of money, using integer division. For example, 47 loses 9.
                player.earnMoney(-(player.getMoney() * 2) / 10);
                lastEventDay = engine.getDay();
                // Money is taken before records, and both losses apply on the same robbery.
                robRecords(player);
                break;
            case 17: // Pickpocketing (lose money)
                // Takes 20% of money rounded down to tens. For example, 137 gives 27, which
                // becomes 20. With the 50 minimum the loss is at least 10.
                player.earnMoney(-((player.getMoney() * 2 / 10) / 10) * 10);
                break;
            case 18: // Comment
                player.changeCoolness(-FixedPoint.divideInts(5, 100));
                break;
            case 19: // Bad batch of records
                robRecords(player);
                break;
            case 20: // Foreigner
                if (outcome == 0)
                {
                    // Selling the dub plate clears hasDubPlate, so events 20 and 22 cannot fire
                    // again until a new plate is granted.
                    player.setDubPlate(false);
                    player.earnMoney(25000);
                }
                break;
            case 21: // Job offer
                if (outcome == 0)
                {
                    player.changeCoolness(FixedPoint.divideInts(3, 100));
                    player.earnMoney(10);
                }
                else
                {
                    player.changeCoolness(FixedPoint.divideInts(5, 100));
                    location.setLocation((byte) 1);
                }
                break;
            case 22: // Soundclash (play/sell dub plate)
                // The plate is gone whichever option is chosen.
                player.setDubPlate(false);
                if (outcome == 0)
                {
                     // + 20000, + Coolness
                    player.earnMoney(20000);
                    player.changeCoolness(FixedPoint.divideInts(30, 100));
                }
                else
                    player.earnMoney(15000);
                break;
            case 23: case 24: // Riot / Police storm (Steal/Leave)
                if (outcome == 0) // Steal
                {
                    // Adds the count drawn in getOutcomeText into the slot given by
                    // items.randomIndex().
                    player.addRecordsToSlot(items.randomIndex(), grabbedRecords);
                    player.changeCoolness(-FixedPoint.divideInts(1, 10));
                }
                else // Leave
                    player.changeCoolness(FixedPoint.divideInts(5, 100));
                break;
            case 25: // Squeal
                if (outcome == 0) // Refuse to be a squeal
                    player.changeCoolness(FixedPoint.divideInts(5, 100));
                else // Squeal on Skanky Joe
                {
                    player.earnMoney(2000);
                    player.changeCoolness(-FixedPoint.divideInts(1, 10));
                }
                break;
            case 26: // Own a shop    
                if (outcome == 0)
                {
                    player.earnMoney(-500);
                    player.setShop(true);
                }
                break;
            case 27: // Tourist deal                    
                if (outcome == 0)
                    player.changeCoolness(FixedPoint.divideInts(5, 100));
                else // Sell records
                {
                    // Sells up to recordsToSell records at twice the current value. Slots are
                    // drained in order from 0 to 6 until the quota is met.
                    int tmpTotal = recordsToSell;
                    for (int i = 0; i < 7; i++)
                    {
                        int value = items.getValue(engine.getDay(), i);
                        int sold = Math.min(player.getRecordCount(i), tmpTotal);
                        player.sellRecords(i, sold, 2 * value);
                        tmpTotal = tmpTotal - sold;
                        if (tmpTotal == 0)
                            break;
                    }
                }
                break;
            case 28: // Special deal
                if (outcome == 0) // Buy a cool record bag from Mick
                {
                    player.upgradeRank(50);
                }
                break;
            case 29: // Uptown limo
                if (outcome == 0)
                    location.setLocation((byte) 5);
                break;
            case 30: // Witch doctor fee
                if (outcome == 1) // Pay the fee
                    player.earnMoney(-donationPrice);
                else // Lose coolness
                    player.changeCoolness(-FixedPoint.divideInts(5, 100));
                break;
            case 31: // ChickChuck
                switch (flirtStage)
                {
                    case 0: // Flirt level 1
                    case 1: // Flirt level 2
                        if (outcome == 0)
                        {
                            // A successful flirt advances the stage. gangAttacked was set by the
                            // stage 1 outcome text. At stage 0 it keeps its previous value.
                            flirtStage++;
                            if (gangAttacked) // go to trenchtown
                                location.setLocation((byte) 1);
                        }
                        else // skipped
                            flirtDone = true;
                        break;
                    default: // Flirt level 3 (recording)
                        player.earnMoney(2000);
                        // Grants the dub plate that events 20, 22 and the final clash stage test
                        // through hasDubPlate.
                        player.setDubPlate(true);
                        flirtDone = true;
                        break;
                }
                break;
            case 32: // Sound clash
                // The stage is advanced after every clash step, including refusals and the
                // fixed-result fight.
                advanceClashStage(outcome);
                break;
        }                                    
    }
    
    private final void advanceClashStage(int outcome)
    {
        Player player = canvas.getGame().getStats();
        switch (stage)
        {
            case 0:
                if (outcome == 0)
                {
                    holyManMet = true;
                    player.addRecordsToSlot(donationRecord, -1);
                }
                else
                    holyManMet = false;
                break;
            case 1:
                if (holyManMet)
                {
                    player.earnMoney(500);
                    player.changeCoolness(FixedPoint.divideInts(1, 10));
                }
                break;
            default:
                // Payment needs both joining and holding a dub plate. The storyline ends either
                // way.
                if (outcome == 0 && player.hasDubPlate())
                {
                    player.earnMoney(2000);
                    player.setDubPlate(false);
                }
                finished = true;
                break;
        }
        // stage only increases. Values of 2 or more all map to the final clash stage, which sets
        // finished.
        stage++;
    }
    
    private final int getOutcomeSound(byte eventId, int outcome)
    {
        int sound = -1;
        switch (eventId)
        {
            case 3: // Jail
                sound = 9;
                break;
            case 4: // Lottery
                sound = 3;
                break;
            case 7: // First date
            case 8: // Fan appreciation
            case 9: // Skanky Joe's hit
            case 10:
            case 11: // Photoshoot
            case 12: // Dumpster diving 
            case 13: // Free cool clothes
                sound = 3;
                break;
            case 15: // New trend
            case 16: // Robbery
            case 17: // Money loss
            case 18: // Dis
            case 19: // Bad batch of records
                sound = 5;
                break;
            case 20: // Foreigner
                if (outcome == 0)
                    sound = 3;
                break;
            case 21: // Job offer
                sound = (outcome == 0 ? 3 : 11);
                break;
            case 22: // Soundclash (play/sell dub plate)
                sound = 3;
                break;
            case 23: case 24: // Riot / Police storm
                sound = (outcome == 0 ? 11 : 3);
                break;
            case 25: // Squeal
                sound = (outcome == 0 ? 3 : 11);
                break;
            case 26: // Own store
                if (outcome == 0)
                    sound = 5;
                break;
            case 27: // Tourist deal
                sound = (outcome == 0 ? 3 : 11);
                break;
            case 28: // Special deal
                if (outcome == 0) // Buy a cool record bag from Mick
                    sound = 11;
                break;
            case 29: // Limousine
                if (outcome == 0)
                    sound = 1;
                break;
            case 30: // Witch doctor fee
                sound = 5;
                break;
            case 31: // ChickChuck
                sound = getFlirtSound(outcome);
                break;
            case 32: // Sound clash
                sound = getClashSound(outcome);
                break;
        }
        
        return sound;
    }
    
    private final int getFlirtSound(int outcome)
    {
        // Only the recording stage has a sound. flirtStage is read before applyOutcome advances
        // it.
        if (flirtStage == 2) // Make record
            return 3;
        return -1;
    }

    private final int getClashSound(int outcome)
    {
        Player player = canvas.getGame().getStats();
        int sound = -1;
        switch (stage)
        {
            case 0: // Donate record to holy man
                if (outcome == 0)
                    sound = 5;
                break;
            case 1: // Run from gang (earn money)
                if (holyManMet) // Gang flees
                    sound = 3;
                break;
            default: // Sound clash
                // hasDubPlate is read before advanceClashStage clears it, so success is judged on
                // the state the player had when choosing.
                if (outcome == 0 && player.hasDubPlate()) // Success
                    sound = 3;
                break;
        }
        return sound;
    }
    
    public final void onAction(int keyCode, Menu menu)
    {       
        // Actions 0 and 1 move the highlight and action 4 confirms. Other actions are ignored.
        int action = KeyMap.toAction(keyCode);
        if (action == 0)
            menu.selectPrevious();
        if (action == 1)
            menu.selectNext();
        if (action == 4)
            handleSelection(menu);
    }

    /**
     * Shows the outcome panel of the selected choice, or applies the outcome
     * once that panel is confirmed or when there is none.
     */
    private final void handleSelection(Menu menu)
    {
        byte eventId = menu.getStyle();
        byte selected = menu.getSelected();          
        // Second confirmation of an outcome panel. Its own selection has no meaning, so the choice
        // saved when it opened is applied.
        if (awaitingChoice)
        {
            // The menu is cleared before effects run, so an effect that sets a new menu, such as
            // event 2, is not overwritten.
            canvas.setMenu(null);
            applyOutcome(eventId, pendingChoice);
            awaitingChoice = false;
        }
        else
        {
            Panel panel = buildOutcomeDialog(eventId, selected);
            if (panel != null)
            {
                // Carries the event title over, because buildOutcomeDialog sets none.
                panel.setTitle(((Panel)menu).getTitle());
                canvas.setMenu(panel);
                awaitingChoice = true;
                // Stores the choice, because the outcome panel replaces the menu that held it.
                pendingChoice = selected;
            }
            else
            {
                canvas.setMenu(null);
                applyOutcome(eventId, selected);
            }
        }
    }

    /**
     * Lose 20% of records, taken from the slots in order.
     * @param player The player losing the records.
     */
    private static final void robRecords(Player player)
    {
        int tmpTotal = player.getTotalRecords();
        // Removes 20% of all records, rounded down, starting with slot 0. For example, 12 records
        // gives 2 removed and 4 gives 0 removed.
        tmpTotal = (tmpTotal * 2) / 10;
        for (int i = 0; i < 7; i++)
        {
            // Never takes more than the slot holds or than remains to take, so tmpTotal stays at
            // or above 0.
            int sold = Math.min(tmpTotal, player.getRecordCount(i));
            tmpTotal = tmpTotal - sold;
            player.addRecordsToSlot(i, -sold);
            if (tmpTotal == 0)
                return;
            if (tmpTotal < 0)
                throw new RuntimeException("ROBBERY: Sam Placeholder!");
        }
    }
    
    
    /**
     * Must match the number of bytes written by writeState and read by the restoring constructor.
     */
    private static final int SIZE = 7;
    
    public int getSaveSize()
    {
        return SIZE;
    }

    /**
     * Each field is stored as one signed byte, so values must stay within -128..127 to survive a
     * reload. recordId, donationRecord, gangAttacked, grabbedRecords, recordsToSell, donationPrice
     * and any pending choice are not saved.
     */
    public final void writeState(byte[] data, int o)
    {
        // Store event cooldown and storyline states
        data[o + 0] = (byte) lastEventDay;
        // The layout and order here must stay identical to the restoring constructor.
        data[o + 1] = (byte) flirtStage;
        data[o + 2] = (byte) (flirtDone ? 1 : 0);
        data[o + 3] = (byte) stage;
        data[o + 4] = (byte) (finished ? 1 : 0);
        data[o + 5] = (byte) (holyManMet ? 1 : 0);
        data[o + 6] = lastEvent;
    }

    public EventManager(byte[] data, int o, GameCanvas canvas)
    {
        // Starts from the defaults, then overwrites the saved fields in the same offsets
        // writeState used.
        this(canvas);
        lastEventDay = data[o + 0];
        flirtStage = data[o + 1];
        flirtDone = (data[o + 2] != 0);
        stage = data[o + 3];
        finished = (data[o + 4] != 0);
        holyManMet = (data[o + 5] != 0);
        // Restores lastEvent, including the -128 sentinel, so the repeat rule carries over across
        // a reload.
        lastEvent = data[o + 6];
    }

}
