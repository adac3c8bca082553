/*
 * Runs the game's front-end menus as a state machine held in screenState. Each frame update()
 * reads key presses, moves the falling background sprites, handles navigation for the current
 * state and moves to other states through setState(), which records the previous state and
 * remembers the highlighted row. paint() draws the background and sprites, then the current
 * state's menu, prompt, text panel, score table or name-entry row, then the soft-key labels. The
 * high-score table lives in the inherited slot arrays and is kept sorted, highest first. Names are
 * typed with multi-tap keypad entry. load() must run first, because it creates the image, sprites
 * and text that update() and paint() read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends GameScreen3 {


    /**
     * Shared scratch buffer for building labels. Every user sets its length to 0 before appending,
     * so no method may rely on what an earlier call left in it.
     */
    private StringBuffer textBuffer = new StringBuffer(12);
    /**
     * Assigned in setLanguage and appended to the end of the about text.
     */
    private String version;
    /**
     * Level shown on the levels screen. update() keeps it between 0 and 16, and entering
     * STATE_LEVELS resets it to 0.
     */
    private byte level = 0;

    /**
     * Entering this state does no drawing of its own. onStateEntered() passes straight on to the
     * language screen or the main menu.
     */
    final static byte STATE_OPENING = -1;
    /**
     * The values 0 to 4 are also row indices into menuLayout, so they must stay contiguous from 0
     * and match that table's row order.
     */
    final static byte STATE_MAIN = 0;
    final static byte STATE_OPTIONS = 1;
    final static byte STATE_LANG = 2;
    final static byte STATE_LEVELS = 3;
    final static byte STATE_CONTINUE = 4;
    /**
     * drawPrompt takes (screenState - 40) * 3 as the first of three tips entries. So 40 gives 0,
     * 41 gives 3, 42 gives 6 and 45 gives 15.
     */
    final static byte STATE_SOUND = 40;
    final static byte STATE_RESET = 41;
    final static byte STATE_EXIT = 42;
    private final static byte STATE_NEWGAME = 45;
    public final static byte STATE_CREDITS = 60;
    final static byte STATE_ABOUT = 61;
    private final static byte STATE_SCORES = 62;
    final static byte STATE_ENTERNAME = 63;

    /**
     * Starts at -3, which matches no case. Until the first setState call, update() only moves
     * sprites and paint() draws no state content.
     */
    public byte screenState = -3;
    /**
     * The state left by the last setState call. Back in any state not listed in update() returns
     * here, and setState compares against it to decide whether to restore the saved row.
     */
    private byte prevState;
    /**
     * Second argument of setStateWithSub. In STATE_EXIT the value -2 means select quits the game,
     * and any other value is the state to switch to.
     */
    private byte subState;


    /**
     * Being static, it is shared by every instance. Once true, the default-lang property is no
     * longer applied and back on the language screen returns to options.
     */
    public static boolean languageChosen = false;

    private static byte speed = 50;
    /**
     * Main-menu rows that open the credits and about screens, compared against selectedIndex in
     * update().
     */
    private static byte creditsItem = 3;
    private static byte aboutItem = 4;

    /**
     * Reference resolution for the pixel values in menuLayout, the margins and offsets. applyScale
     * divides those values by the rounded ratio of this size to the screen.
     */
    private int designWidth = 1760;
    private int designHeight = 2080;

    private int topMargin = 200;
    private int bottomMargin = 380;
    private int[] offsets = {1200, 300};

    /**
     * Set by applyScale, so a second load() call does not divide the layout values again.
     */
    private boolean layoutScaled = false;

    /**
     * Pixels by which drawPrompt lifts its text above the 5/7-height line.
     */
    private int itemGap = 5;

    // top offset, item count, first label index
    private int[][] menuLayout = {
            {1400, 5, 0}, // STATE_MAIN
            {1400, 3, 7}, // STATE_OPTIONS
            {1400, 3, -1}, // STATE_LANG
            {1400, 1, 10}, // STATE_LEVELS
            {1400, 2, 11} // STATE_CONTINUE
    };

    /**
     * When true, drawMenu moves a menu up so its last row ends above gameHeight - scrollMargin.
     */
    private boolean scrollable = false;
    private int scrollMargin = 20;
    /**
     * Extra pixels added to each menu row's height in drawMenu.
     */
    private byte lineExtra = 0;
    /**
     * Replaced by loadTextParts in load and setLanguage. drawMenu reads entry menuLayout[row][2] +
     * i, so the options screen's first row uses entry 7.
     */
    private StringBuffer[] menuItems = new StringBuffer[5];

    /**
     * Fixed names shown on the language screen. The highlighted row number is stored in language
     * and passed to setLanguage.
     */
    private String[] languageNames = {"english", "español", "português"};
    /**
     * Highlighted row of the current menu. In the credits and about states it is stepped up or
     * down once per frame while a key is held.
     */
    private int selectedIndex = 0;
    /**
     * Only one saved row is kept. setState restores it when returning to prevState and overwrites
     * it on any other move.
     */
    private int previousIndex;

    /**
     * handleNameInput clears this flag after wiping the name, so the wipe happens once per visit
     * to the name screen.
     */
    private boolean stateChanged; // set whenever a new state is entered

    private String[][] menuLabels = {{"select", "exit"},
            {"sélect.", "retour"},
            {"seleziona", "ind."},
            {"wählen", "zurück"},
            {"seleccionar", "volver"}
    };

    /**
     * When true, paint fills textBuffer with menuItems[16] and calls drawHint after the soft keys.
     */
    private boolean showHint = false;

    /**
     * When set, the next update() calls endFrame once before handling any keys.
     */
    private boolean needsReinit;

    public MenuCanvas() {
    }

    /**
     * Indexed by key code minus 48, so key '0' is row 0 and key '2' gives a, b, c and then the
     * digit itself. Each row ends with its own digit.
     */
    private static final byte keyLetters[][] =
            {{'0'}, {'1'}, {'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'},
                    {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'},
                    {'t', 'u', 'v', '8'}, {'w', 'x', 'y', 'z', '9'}};


    // multi-tap entry: repeated presses of a key cycle its letters, a pause of one second or another key commits the letter

    private int lastKey;
    /**
     * Letter being cycled at the cursor but not yet stored in nameChars; 0 when nothing is
     * pending.
     */
    private char currentChar;
    /**
     * Time of the last digit press. A gap of more than 1000 ms commits the pending letter.
     */
    private long lastKeyTime;
    /**
     * Position within the keyLetters row of lastKey.
     */
    private int letterIndex;
    /**
     * True once the pending letter has been stored, so idle frames after the pause do not store it
     * again.
     */
    private boolean keyCommitted;

    /**
     * Called every frame with the key code, or 0 when no key arrived. First it commits a pending
     * letter when a second has passed or a different non-zero key was pressed. Then a digit key
     * starts or advances the letter cycle. Example: '2' twice within a second gives 'a' and then
     * 'b' (letterIndex 0 to 1). Then pressing '3' stores 'b' at the cursor, moves the cursor on,
     * and shows 'd' as the new pending letter.
     */
    private void handleKey(int keyCode) {
        // On idle frames keyCode is 0, so this timeout is the only thing that commits the last
        // letter typed.
        boolean newChar = System.currentTimeMillis() - lastKeyTime > 1000;
        // commit the pending letter
        if ((newChar || lastKey != keyCode && keyCode != 0) && !keyCommitted && lastKey - 48 >= 0 && lastKey - 48 <= 9) {
            nameChars[nameCursor] = keyLetters[lastKey - 48][letterIndex];
            letterIndex = 0;
            currentChar = 0;
            // The cursor stops on the last cell, index 11, so later letters overwrite that cell.
            if (nameCursor < nameChars.length - 1) {
                nameCursor++;
            }
            keyCommitted = true;
        }

        if (keyCode - 48 >= 0 && keyCode - 48 <= 9) { // is a number
            keyCommitted = false;
            // expire the timer if a different key was pressed
            if (lastKey != keyCode) {
                lastKeyTime -= 1000;
            }
            currentChar = (char) keyLetters[keyCode - 48][letterIndex];
            // Within the window, a repeat of the same key advances the cycle. After a pause the
            // commit above has already reset letterIndex, so the same key starts again at its
            // first letter. Example: key '7' has five entries, so a press at index 4 wraps to 0,
            // 'p'.
            if (!newChar) {
                if (lastKey == keyCode) {
                    letterIndex++;
                    // roll back to 0 if too far
                    if (keyLetters[keyCode - 48].length - 1 < letterIndex) {
                        letterIndex = 0;
                    }
                    currentChar = (char) keyLetters[keyCode - 48][letterIndex];
                }
            }
            lastKey = keyCode;
            // reset the timer
            lastKeyTime = System.currentTimeMillis();
        }
    }

    /**
     * Twelve name cells holding letters as bytes, with 0 for empty. insertScore skips zero bytes
     * when it builds the name.
     */
    private byte[] nameChars = new byte[12];
    /**
     * Toggled by drawNameEntry when frameTotal is a multiple of 8.
     */
    private boolean cursorVisible;

    /**
     * Clears the pending letter and the cell under the cursor. It first steps back one cell when
     * nothing is pending, unless the cursor is on the filled last cell. Example: "ab" stored and
     * the cursor on empty cell 2: the cursor moves to 1 and 'b' is erased. With a pending letter,
     * only that letter and the current cell clear and the cursor stays.
     */
    private void deleteChar() {
        // step the cursor back unless it stands on the last cell with a letter in it
        if (nameCursor > 0 && ((nameCursor != nameChars.length - 1 && currentChar == 0) || nameChars[nameCursor] == 0 && currentChar == 0)) {
            nameCursor--;
        }
        currentChar = 0;
        // Zeroing lastKey means the next handleKey call sees no pending digit, so the erased
        // letter is not committed back.
        lastKey = 0;
        letterIndex = 0;
        nameChars[nameCursor] = 0;
        if (nameCursor < 0) {
            nameCursor = 0;
        }
        nameChars[nameCursor] = 0;
    }

    /**
     * Index, 0 to 11, of the name cell being edited.
     */
    private int nameCursor;

    /**
     * Loads the menu's resources, calling GameLoop.nextFrame between steps. paint shows a progress
     * bar of frameCount * 100 / 7 percent while frameCount is between 1 and 6. An exception from
     * the image, sprite sheet or labels load ends the try block without a message, and loading
     * carries on.
     */
    public void load() {
        maxFrames = 7;
        frameCount = 0;

        drawBackground();
        onIdle();
        onIdle();
        GameLoop.nextFrame();

        try {
            background = Image.createImage("/m.png");
            drawBackground();
            GameLoop.nextFrame();
            menuSprites = new SpriteSheet("/menu.csp", true);
            GameLoop.nextFrame();
            labels = loadTextParts("/m", 2);
        } catch (Exception e) {
        }

        // Loaded outside the try, so menu text is read even when an earlier resource load throws.
        menuItems = loadTextParts("/m", 1);
        GameLoop.nextFrame();
        GameLoop.nextFrame();

        if (!layoutScaled) {
            // Runs before reset() so the layout values are already in screen pixels when the menu
            // first draws.
            applyScale();
        }

        GameLoop.nextFrame();
        reset();
        GameLoop.nextFrame();
    }

    /**
     * Releases the image, text and sprite sheet. menuSprites.unload() is called before the field
     * is cleared, so this needs a sprite sheet created by load().
     */
    public void unload() {
        background = null;
        menuItems = null;
        menuSprites.unload();
        menuSprites = null;
        onIdle();
    }

    /**
     * Parks every falling sprite at x 0 and y -gameHeight, above the screen, where drawObstacles
     * skips it. It then reloads scores and all text for the current language.
     */
    public void reset() {
        loadScores();
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i][0] = 0;
            obstacles[i][1] = -gameHeight;
        }
        setLanguage(language);
    }


    /**
     * Mutes music before asking the MIDlet to exit.
     */
    private void quit() {
        musicPlayer.setMuted(true);
        midlet.exitGame();
    }

    /**
     * Reloads labels, tips, menu text, credits and the about text, which gets the version
     * appended, and the default score names. All of these come from loads made after the new
     * language number is stored.
     */
    private void setLanguage(int language) {
        this.language = (byte) language;
        labels = loadTextParts("/m", 2);
        tips = loadTextParts("/m", 4);
        menuItems = loadTextParts("/m", 1);
        version = "1.0.6";
        creditsText = loadText("h", 1);
        aboutText = loadText("a", 1);
        aboutText.append(version);
        loadScores(); // default highscores in the selected language
    }

    /**
     * Per-frame input step. The order is: start track 0 if nothing plays, read the key masks,
     * apply a pending reinit, and honour the wait-for-key gate. Then it moves sprites, handles
     * navigation, handles back, and finally runs the current state's actions.
     */
    public void update() {
        if (musicPlayer.currentTrack == -1 && !waitForKey) {
            playSound(0);
        }

        boolean right = isKeyPressed(32);
        boolean left = isKeyPressed(4);
        boolean up = isKeyPressed(2);
        boolean down = isKeyPressed(64);
        boolean select = isKeyPressed(256) || isKeyPressed(65536);
        boolean back = isKeyPressed(131072);
        if (needsReinit) {
            needsReinit = false;
            endFrame();
        }

        // While waiting, any key ends the wait, restarts track 0 and clears the held flags. select
        // is dropped so the same press does not also choose a menu item. Every frame spent waiting
        // returns before any menu handling.
        if (waitForKey) {
            if (right || left || up || down || select || back && waitForKey) {
                waitForKey = false;
                playSound(0);
                gameCanvas.leftHeld = false;
                gameCanvas.rightHeld = false;
                select = false;
            }
            if (waitForKey) {
                return;
            }
        }

        // Sprites move in every state, but moveObstacles only recycles them on the score screen.
        moveObstacles();

        switch (screenState) {
            // cycle options using up/down keys
            case MenuCanvas.STATE_MAIN:
            case MenuCanvas.STATE_OPTIONS:
            case MenuCanvas.STATE_CONTINUE:
                if (up) {
                    // Adding the row count before the -1 or +1 keeps the value non-negative before
                    // the modulo. On the five-row main menu, up from 0 gives (0+5-1)%5 = 4 and
                    // down from 4 gives (4+5+1)%5 = 0.
                    selectedIndex = (byte) ((selectedIndex + menuLayout[screenState][1] - 1) % menuLayout[screenState][1]);
                } else if (down) {
                    selectedIndex = (byte) ((selectedIndex + menuLayout[screenState][1] + 1) % menuLayout[screenState][1]);
                }
                break;
            case MenuCanvas.STATE_LEVELS:
                // Left and right step between 0 and 16. Select starts the game only for level 0 or
                // a level whose locked entry, found through GameScreen2.nextLevel[level - 1], is
                // false. The return skips the rest of this frame's handling.
                if (left && level > 0) {
                    level--;
                } else if (right && level < 16) {
                    level++;
                } else if (select && (level == 0 || !locked[GameScreen2.nextLevel[level - 1]])) {
                    GameScreen2.selectedLevel = level;
                    gameLoop.startGame(false);
                    return;
                }
                break;
            case MenuCanvas.STATE_CREDITS:
            case MenuCanvas.STATE_ABOUT:
                handleScroll();
                break;
            default:
                break;
        }

        // Back from the main menu opens the exit prompt with subState -2, so confirming quits.
        // Back from states not listed here, such as reset, exit, credits and about, returns to
        // prevState.
        if (back) {
            switch (screenState) {
                case MenuCanvas.STATE_MAIN:
                    setStateWithSub(STATE_EXIT, (byte) -2);
                    break;
                case MenuCanvas.STATE_OPTIONS:
                case MenuCanvas.STATE_LEVELS:
                    setState(STATE_MAIN);
                    break;
                case MenuCanvas.STATE_CONTINUE:
                    setState(STATE_MAIN);
                    break;
                case MenuCanvas.STATE_LANG:
                    if (languageChosen) {
                        setState(STATE_OPTIONS);
                    }
                    // Back on the language screen works only after a language was chosen. The
                    // return skips the state actions below either way.
                    return;
                case MenuCanvas.STATE_SOUND:
                    musicPlayer.setMode(0);
                    setState(STATE_MAIN);
                    break;
                case MenuCanvas.STATE_NEWGAME:
                    setState(STATE_CONTINUE);
                    break;
                case MenuCanvas.STATE_SCORES:
                case MenuCanvas.STATE_ENTERNAME:
                    setState(STATE_MAIN);
                    break;
                default:
                    setState(prevState);
                    break;
            }
        }

        switch (screenState) {
            case MenuCanvas.STATE_MAIN:
                // The first time the main menu is reached during a run, it goes once to the sound
                // prompt. Clearing GameLoop.firstMenu stops this happening again.
                if (GameLoop.firstMenu) {
                    gameCanvas.leftHeld = false;
                    gameCanvas.rightHeld = false;
                    pollKeys();
                    setState(STATE_SOUND);
                    GameLoop.firstMenu = false;
                }
                // Row 0 goes to the continue screen when a kept game exists, or straight to the
                // levels otherwise. Rows 1 and 2 open options and scores, and rows 3 and 4 open
                // credits and about after resetting whiteText's line count.
                if (select) {
                    if (selectedIndex == 0) {
                        if (GameScreen2.hasKeptGame) {
                            setState(STATE_CONTINUE);
                        } else {
                            setState(STATE_LEVELS);
                        }
                    } else if (selectedIndex == 1) {
                        setState(STATE_OPTIONS);
                    } else if (selectedIndex == 2) {
                        setState(STATE_SCORES);
                    } else if (selectedIndex == creditsItem) {
                        whiteText.resetLineCount();
                        setState(STATE_CREDITS);
                    } else if (selectedIndex == aboutItem) {
                        whiteText.resetLineCount();
                        setState(STATE_ABOUT);
                    }
                }
                break;
            case MenuCanvas.STATE_OPTIONS:
                // Options rows: 0 flips the music mode between 0 and 1 on select, left or right
                // and replays track 0. Row 1 opens the reset confirmation and row 2 the language
                // screen, both with STATE_OPTIONS as subState.
                switch (selectedIndex) {
                    case 0: // music
                        if (select || left || right) {
                            if (musicPlayer.getMode() == 0) {
                                musicPlayer.setMode(1);
                            } else {
                                musicPlayer.setMode(0);
                            }
                            playSound(0);
                        }
                        break;
                    case 1:
                        if (select) {
                            setStateWithSub(STATE_RESET, STATE_OPTIONS);
                        }
                        break;
                    case 2: // language
                        if (select) {
                            setStateWithSub(STATE_LANG, STATE_OPTIONS);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case MenuCanvas.STATE_LANG:
                // Moving on the language screen stores the new row in language immediately, but
                // the text is reloaded only on select.
                if (up) {
                    selectedIndex = (byte) ((selectedIndex + menuLayout[screenState][1] - 1) % menuLayout[screenState][1]);
                    language = (byte) selectedIndex;
                }
                if (down) {
                    selectedIndex = (byte) ((selectedIndex + menuLayout[screenState][1] + 1) % menuLayout[screenState][1]);
                    language = (byte) selectedIndex;
                }
                // Any exception from setLanguage is discarded, and the screen still moves to the
                // main menu with languageChosen already true.
                if (select) {
                    try {
                        languageChosen = true;
                        setLanguage(selectedIndex);

                    } catch (Exception e) {
                    }
                    setState(STATE_MAIN);
                }
                break;
            case MenuCanvas.STATE_CONTINUE:
                // Row 0 resumes the kept game with startGame(true). Row 1 asks for confirmation,
                // and select in that prompt goes to STATE_LEVELS.
                if (select) {
                    switch (selectedIndex) {
                        case 0:
                            gameLoop.startGame(true);
                            break;
                        case 1:
                            setStateWithSub(STATE_NEWGAME, STATE_LEVELS);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case MenuCanvas.STATE_SOUND:
                // Confirming the sound prompt sets music mode 1 and starts track 0. Back in this
                // state sets mode 0 instead.
                if (select) {
                    musicPlayer.setMode(1);
                    playSound(0);
                    setState(STATE_MAIN);
                }
                break;
            case MenuCanvas.STATE_RESET:
                // Only mask 65536 confirms here; the 256 mask that also counts as select elsewhere
                // does not. Confirming returns to options, then wipes scores and level progress.
                if (isKeyPressed(65536)) {
                    setState(STATE_OPTIONS);
                    clearScores();
                }
                break;
            case MenuCanvas.STATE_EXIT:
                if (select) {
                    if (subState == -2) {
                        quit();
                    } else {
                        setState(subState);
                    }
                }
                break;
            case MenuCanvas.STATE_NEWGAME:
                if (select) {
                    setState(STATE_LEVELS);
                }
                break;
            case MenuCanvas.STATE_CREDITS:
            case MenuCanvas.STATE_ABOUT:
                // isKeyHeld repeats every frame the key stays down, unlike the isKeyPressed checks
                // used elsewhere.
                if (isKeyHeld(2)) {
                    selectedIndex--;
                }
                if (isKeyHeld(64)) {
                    selectedIndex++;
                }
                break;
            case MenuCanvas.STATE_ENTERNAME:
                handleNameInput();
                break;
            // Code 122 matches none of the named states. Reaching it quits the game.
            case 122:
                quit();
                break;
            default:
                break;
        }
    }

    /**
     * Takes gameCanvas.lastKeyPressed and zeroes it, so each key is handled once. The first frame
     * after entering the state wipes the name and discards the key. Select saves when the name or
     * the pending letter is non-empty, and left deletes. A key code of '5' or '4' is not treated
     * as save or delete even when those masks report pressed, and still reaches handleKey as a
     * letter.
     */
    private void handleNameInput() {
        int currentKey = gameCanvas.lastKeyPressed;
        gameCanvas.lastKeyPressed = 0;

        if (stateChanged) {
            for (int i = 0; i < nameChars.length; i++) {
                nameChars[i] = 0;
            }
            nameCursor = 0;

            stateChanged = false;
            currentKey = 0;
            gameCanvas.lastKeyPressed = 0;
        }
        if (currentKey != 0) {
            if (isKeyPressed(256) || isKeyPressed(65536)) {
                if (currentKey - 48 != 5) {
                    if (nameChars[0] > 0 || currentChar != 0) {
                        // commit the pending letter
                        if (currentChar != 0) {
                            // The pending letter is stored without advancing the cursor, so it
                            // becomes the last letter of the saved name.
                            nameChars[nameCursor] = (byte) currentChar;
                        }
                        // The true flag marks a player entry, which loadScores keeps when it
                        // rebuilds the defaults.
                        insertScore(nameChars, lastScore, true);
                        saveAll();
                        setState(STATE_SCORES);
                    }
                }
            }
            if (isKeyPressed(4)) {
                if (currentKey - 48 != 4) {
                    deleteChar();
                }
            }
        }
        // Runs even on frames that saved or deleted, so digit keys always feed the multi-tap
        // logic.
        handleKey(currentKey);
        currentKey = 0;
        gameCanvas.lastKeyPressed = 0;
    }


    /**
     * subState is set before setState so the new state can read it as soon as it is entered.
     */
    public void setStateWithSub(byte s, byte sub) {
        subState = sub;
        setState(s);
    }

    /**
     * Returning to prevState restores the saved row; any other move saves the current row and
     * starts at 0. Example: main row 1 to options gives previousIndex 1 and row 0, and back to
     * main shows row 1 again. onStateEntered may call setState again, as the opening state does.
     */
    public void setState(byte s) {
        if (s == prevState) {
            selectedIndex = previousIndex;
        } else {
            previousIndex = selectedIndex;
            selectedIndex = 0;
        }
        stateChanged = true;
        prevState = screenState;
        screenState = s;
        onStateEntered(screenState);
    }

    /**
     * The opening state picks where to go. On the first menu with no language chosen, a
     * default-lang app property is parsed as the language number and the menu goes to main.
     * Without the property, the language screen opens. Once a language is chosen, its text is
     * reloaded and the menu goes to main. Each branch clears the held flags and polls keys first,
     * so earlier key states do not carry over.
     */
    private void onStateEntered(int state) {
        switch (state) {
            case MenuCanvas.STATE_OPENING:
                selectedIndex = 0;
                String defLang;
                if ((defLang = midlet.getAppProperty("default-lang")) != null && GameLoop.firstMenu && !languageChosen) {
                    gameCanvas.leftHeld = false;
                    gameCanvas.rightHeld = false;
                    pollKeys();
                    setLanguage(Integer.parseInt(midlet.getAppProperty("default-lang")));
                    languageChosen = true;
                    setState(STATE_MAIN);
                } else if (!languageChosen) {
                    gameCanvas.leftHeld = false;
                    gameCanvas.rightHeld = false;
                    pollKeys();
                    setState(STATE_LANG);
                } else {
                    gameCanvas.leftHeld = false;
                    gameCanvas.rightHeld = false;
                    pollKeys();
                    setLanguage(language);
                    setState(MenuCanvas.STATE_MAIN);
                }

                onIdle();
                break;
            case MenuCanvas.STATE_LEVELS:
                level = 0;
                break;
            case MenuCanvas.STATE_CREDITS:
            case MenuCanvas.STATE_ABOUT:
                scrollOffset = 0;
                break;
            case STATE_SCORES:
                // Respawns only sprites above the top edge, so those already falling keep their
                // place.
                spawnObstacles();
                break;
            default:
                break;
        }
    }


    private void playSound(int i) {
        musicPlayer.playTrack(i, -1);
    }

    /**
     * While load() is between its first and last step, only the progress bar is drawn. Otherwise
     * it clips to the game area, fills it, then draws the background, sprites, state content and
     * soft keys in that order, each layer over the one before.
     */
    public void paint(Graphics g) {
        if (frameCount < maxFrames && frameCount > 0) {
            drawProgressBar(g, frameCount * 100 / maxFrames);
        } else {
            g.setClip(offsetX, offsetY, gameWidth, gameHeight);
            g.setColor(backgroundColor);
            g.fillRect(offsetX, offsetY, gameWidth, gameHeight);
            g.drawImage(background, offsetX, offsetY, 0);
            drawObstacles(g);

            switch (screenState) {
                case MenuCanvas.STATE_MAIN:
                case MenuCanvas.STATE_OPTIONS:
                case MenuCanvas.STATE_LANG:
                case MenuCanvas.STATE_CONTINUE:
                    drawMenu(g, screenState);
                    break;
                case MenuCanvas.STATE_LEVELS:
                    drawMenu(g, screenState);

                    // Level 0 shows labels[20]; other levels show labels[15], a space and the
                    // number.
                    textBuffer.setLength(0);
                    if (level == 0) {
                        textBuffer.append(labels[20]);
                    } else {
                        textBuffer.append(labels[15]).append(" ");
                        textBuffer.append(level);
                    }
                    // Two text rows below the menu's top offset. Example: a scaled top of 140 with
                    // a 10-pixel row height puts the label at 160.
                    int offset = menuLayout[STATE_LEVELS][0] + ( whiteText.getRowHeight() << 1);
                    int textWidth = 2 + whiteText.getStringWidth(textBuffer);
                    drawOutlinedText(g, textBuffer, offsetX + (gameWidth >> 1), offsetY + offset, Graphics.TOP | Graphics.HCENTER, whiteText, blackText, true);
                    int lrOffset = offset + ( whiteText.getRowHeight() >> 1);
                    // The lock frame is drawn under the label when the level's locked entry is
                    // set. The arrows sit one fifth of the width from each edge, are centred half
                    // a row below the label top, and are hidden at levels 0 and 16.
                    if (level > 0 && locked[GameScreen2.nextLevel[level - 1]]) {
                        menuSprites.drawFrame(g, 9, offsetX + (gameWidth >> 1) - (menuSprites.getRectWidth(9) >> 1), offsetY + lrOffset + whiteText.getRowHeight());
                    }
                    if (level > 0) {
                        menuSprites.drawFrame(g, 1, offsetX + gameWidth / 5, offsetY + lrOffset - (menuSprites.getRectHeight(1) >> 1));
                    }
                    if (level < 16) {
                        menuSprites.drawFrame(g, 2, offsetX + gameWidth - gameWidth / 5, offsetY + lrOffset - (menuSprites.getRectHeight(1) >> 1));
                    }
                    break;
                case MenuCanvas.STATE_SOUND:
                case MenuCanvas.STATE_RESET:
                case MenuCanvas.STATE_EXIT:
                case MenuCanvas.STATE_NEWGAME:
                    drawPrompt(g);
                    break;
                case MenuCanvas.STATE_CREDITS:
                    drawTextPanel(g, labels[8], creditsText, 5, 6, 8, 7);
                    break;
                case MenuCanvas.STATE_ABOUT:
                    drawTextPanel(g, labels[11], aboutText, 5, 6, 8, 7);
                    break;
                case MenuCanvas.STATE_SCORES:
                    drawScores(g);
                    break;
                case MenuCanvas.STATE_ENTERNAME:
                    drawNameEntry(g);
                    break;
                default:
                    break;
            }

            // Drawn after the state content so the soft-key labels always sit on top.
            drawSoftKeys(g);
            if (showHint) {
                textBuffer.setLength(0);
                textBuffer.append(menuItems[16]);
                drawHint(g);
            }
        }

    }

    // whether the score is high enough to enter the table
    public static boolean qualifiesForScore(long newScore) {
        // Ties with the last slot still qualify. insertScore keeps the table sorted highest first,
        // so the last slot is the lowest score.
        if (newScore < slotTimes[slotTimes.length - 1]) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Names over 12 characters are ignored. Others are copied into a zero-filled 12-byte array,
     * each char cast to a byte so only its low 8 bits are kept, and then passed on to insertScore.
     */
    private void addScore(String name, long newTime, boolean valid) {
        if (name.length() > 12) {
            return;
        }
        byte[] chars = new byte[12];
        for (int k = chars.length; --k >= 0;) {
            chars[k] = 0;
        }
        for (int c = 0; c < name.length(); c++) {
            chars[c] = (byte) name.charAt(c);
        }
        insertScore(chars, newTime, valid);
    }

    /**
     * Rejects a time below the current lowest. Otherwise the first six slots are scanned: the time
     * goes into the first empty slot, or replaces the lowest. A bubble sort then orders all slots
     * highest first, moving each entry's flag, time and name together. Example: with 150000,
     * 100000, 80000, 40000, 20000 and 5000 held, 60000 replaces the 5000 in slot 5 and is sorted
     * up to slot 3.
     */
    private void insertScore(byte[] chars, long newTime, boolean valid) {
        if (newTime < slotTimes[slotTimes.length - 1]) {
            return;
        }
        StringBuffer newName = new StringBuffer();
        int firstEmpty = 0;
        int lowestPosition = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 0) {
            } else {
                newName.append((char) chars[i]);
            }
        }

        // find the first empty slot and the lowest score
        boolean emptyFound = false;
        int temp;
        long lowestSeconds = 999999;
        // The loop stops at the first empty name, so the lowest time is searched only among the
        // filled slots before it.
        for (temp = 0; temp < 6; temp++) {
            if (slotTimes[temp] < lowestSeconds) {
                lowestSeconds = slotTimes[temp];
                lowestPosition = temp;
            }
            if (slotNames[temp].length() == 0) {
                emptyFound = true;
                break;
            }
        }

        // replace first available slot
        if (emptyFound) {
            slotNames[temp].append(newName);
            slotTimes[temp] = newTime;
            slotFlags[temp] = valid;
        } else {
            // replace the lowest slot
            slotNames[lowestPosition].setLength(0);
            slotNames[lowestPosition].append(newName);
            slotTimes[lowestPosition] = newTime;
            slotFlags[lowestPosition] = valid;
        }

        boolean swapbooltemp;
        // The strict < comparison leaves equal times in their current order. newName is reused as
        // the temporary buffer for swapping names.
        for (int i = slotTimes.length; --i >= 0;) {
            // bubble sort, highest first
            for (int j = 1; j <= i; j++) {
                if (slotTimes[j - 1] < slotTimes[j]) {
                    swapbooltemp = slotFlags[j - 1];
                    slotFlags[j - 1] = slotFlags[j];
                    slotFlags[j] = swapbooltemp;
                    long swaptemp = slotTimes[j - 1];
                    slotTimes[j - 1] = slotTimes[j];
                    slotTimes[j] = swaptemp;
                    newName.setLength(0);
                    newName.append(slotNames[j - 1]);
                    slotNames[j - 1].setLength(0);
                    slotNames[j - 1].append(slotNames[j]);
                    slotNames[j].setLength(0);
                    slotNames[j].append(newName);
                }
            }
        }
    }

    /**
     * Six default names, loaded from text part 7 of the current language.
     */
    private StringBuffer[] scoreLabels;

    /**
     * Drops every entry whose flag is false and zeroes its time, keeping the player scores. It
     * then re-adds the six defaults at fixed times through addScore, so they are sorted in among
     * the player scores. A default below a full table's lowest score is left out. The result is
     * saved.
     */
    private void loadScores() {
        scoreLabels = loadTextParts("/m", 7);
        for (int i = 0; i < 6; i++) {
            if (!slotFlags[i]) { // default scores are not kept
                slotNames[i].setLength(0);
                slotTimes[i] = 0;
            }
        }

        addScore(scoreLabels[0].toString(), 150000, false);
        addScore(scoreLabels[1].toString(), 100000, false);
        addScore(scoreLabels[2].toString(), 80000, false);
        addScore(scoreLabels[3].toString(), 40000, false);
        addScore(scoreLabels[4].toString(), 20000, false);
        addScore(scoreLabels[5].toString(), 5000, false);
        saveAll();
    }

    /**
     * Evaluated once when the class is initialised: six text rows plus 10 pixels, using
     * whiteText's row height at that moment.
     */
    private final static int rowHeight = 6 * whiteText.getRowHeight() + 10;

    /**
     * Empties every slot and flag, unlocks only the first two levels and forgets the kept game and
     * last score. loadScores then refills the default names.
     */
    private void clearScores() {
        for (int i = 0; i < slotNames.length; i++) {
            slotNames[i].setLength(0);
            slotTimes[i] = 0;
            slotFlags[i] = false;
        }

        for (int i = 0; i < locked.length; i++) {
            if (i < 2) {
                locked[i] = false;
            } else {
                locked[i] = true;
            }
        }
        GameScreen2.hasKeptGame = false;

        lastScore = 0;

        loadScores();
        saveAll();
    }

    /**
     * Box eight ninths of the width wide, centred, with its bottom 10 pixels plus one text row
     * above the screen bottom. Example: a 176-pixel width gives 176 - 19 = 157. Each row shows the
     * rank right-aligned to 7 pixels, the name at 10 and the score right-aligned. Drawing stops at
     * the first empty name.
     */
    private void drawScores(Graphics g) {
        int scoreWidth = gameWidth - gameWidth / 9;
        int scoreHeight = rowHeight;
        int scoreX = offsetX + (gameWidth >> 1) - (scoreWidth >> 1);
        int scoreY = offsetY + gameHeight - 10 // bottom margin
                - scoreHeight - whiteText.getRowHeight(); // move above softkeys
        int areaPadding = 4;
        fillGradientRectStep(
                g,
                scoreX,
                scoreY,
                scoreWidth,
                scoreHeight,
                0,
                110,
                255,
                areaPadding,
                areaPadding,
                -3,
                6
        );
        g.setColor(0x000000);
        g.drawRect(scoreX, scoreY, scoreWidth, scoreHeight);

        scoreX += areaPadding;
        scoreY += areaPadding;
        scoreWidth -= (areaPadding << 1);
        scoreHeight -= (areaPadding << 1);

        for (int temp = 0; temp < 6; temp++) {
            if (slotNames[temp].length() == 0) {
                break;
            }
            textBuffer.setLength(0);
            textBuffer.append(temp + 1);
            drawOutlinedText(g, textBuffer, scoreX + 7 - whiteText.getStringWidth(
                    textBuffer), scoreY + temp * whiteText.getRowHeight(), 0, whiteText, blackText, true);
            drawOutlinedText(g, slotNames[temp], scoreX + 10, scoreY + temp * whiteText.getRowHeight(),
                    0, whiteText, blackText, true);
            textBuffer.setLength(0);
            textBuffer.append(slotTimes[temp]);
            drawOutlinedText(g, textBuffer, scoreX + scoreWidth - whiteText.getStringWidth(
                    textBuffer), scoreY + temp * whiteText.getRowHeight(), 0, whiteText, blackText, true);
        }
    }

    /**
     * Draws the prompt twice: first with drawing off to count its lines, then for real over a box
     * sized to that count. Below it are 12 cells spaced width/2/12 + 3 apart. Example: a 176 width
     * gives 88/12 + 3 = 10 pixels per cell, so the row spans 120 pixels centred on the screen.
     */
    private void drawNameEntry(Graphics g) {
        int offset = 10;
        whiteText.resetLineCount();
        // measuring pass, sets the line count
        drawOutlinedTextFx(g, tips[18], offsetX + (gameWidth >> 1),
                offsetY + offset, whiteText, blackText, false, gameWidth - (offset << 1), true);
        int highScoreWidth = gameWidth >> 1;
        int textLineOffset = whiteText.getRowHeight() << 1;
        int lineOffset = offsetY + (offset << 1)
                + whiteText.getLineCount() * whiteText.getRowHeight();

        g.setColor(backgroundColor);
        g.fillRect(offsetX + (offset >> 1), offsetY + (offset >> 1),
                gameWidth - offset, lineOffset + textLineOffset - (offsetY + (offset >> 1)));
        g.setColor(0x000000);
        g.drawRect(offsetX + (offset >> 1), offsetY + (offset >> 1),
                gameWidth - offset, lineOffset + textLineOffset - (offsetY + (offset >> 1)));
        drawOutlinedTextFx(g, tips[18], offsetX + (gameWidth >> 1),
                offsetY + offset, whiteText, blackText, true, gameWidth - (offset << 1), true);

        int charGap = 3;
        int offsetLeft = (highScoreWidth / nameChars.length) + charGap;
        int nameStartX = offsetX + (gameWidth >> 1) - (offsetLeft * nameChars.length >> 1);
        int endOfName = highScoreWidth + offsetLeft * 3;
        fillGradientRectStep(
                g,
                offsetX + offset,
                lineOffset - (whiteText.getRowHeight() >> 1),
                gameWidth - (offset << 1),
                textLineOffset,
                0,
                110,
                255,
                10,
                10,
                -10,
                6
        );
        g.setColor(0x000000);
        g.drawRect(offsetX + offset, lineOffset - (whiteText.getRowHeight() >> 1),
                gameWidth - (offset << 1), textLineOffset);
        // blink the cursor every 8 frames
        if (frameTotal % 8 == 0) {
            cursorVisible = !cursorVisible;
        }

        textBuffer.setLength(0);
        textBuffer.append('_');
        int cursorHalfWidth = whiteText.getStringWidth(textBuffer) >> 1;
        for (int i = 0; i < 12; i++) {
            // Every cell gets an underscore; the cursor's cell gets one only while cursorVisible
            // is true, which makes it blink.
            if (i != nameCursor || cursorVisible) {
                blackText.drawChar(g, '_', nameStartX + (i * offsetLeft), lineOffset + 2);
            }
            if (i == nameCursor && currentChar != 0) {
                textBuffer.setLength(0);
                textBuffer.append(currentChar);
                drawOutlinedText(
                        g,
                        textBuffer,
                        (nameStartX + (i * offsetLeft)) + (cursorHalfWidth - (whiteText.getStringWidth(textBuffer) >> 1)),
                        lineOffset,
                        0,
                        whiteText,
                        blackText,
                        true
                );
            }
            // At the cursor a pending letter replaces the stored one, so the two are never drawn
            // over each other.
            if (nameChars[i] != 0 && (nameCursor != i || currentChar == 0)) {
                textBuffer.setLength(0);
                textBuffer.append((char) nameChars[i]);
                drawOutlinedText(
                        g,
                        textBuffer,
                        (nameStartX + (i * offsetLeft)) + (cursorHalfWidth - (whiteText.getStringWidth(textBuffer) >> 1)),
                        lineOffset,
                        0,
                        whiteText,
                        blackText,
                        true
                );
            }
        }
    }


    private void drawHint(Graphics g) {
    }

    /**
     * The left label is labels[0] on the menu screens, and labels[3] on name entry only when there
     * is something to save. The right label depends on the state. On the score screen it is
     * labels[2] when reached from main and labels[22] otherwise. Empty labels still go through
     * drawOutlinedText with an empty buffer.
     */
    private void drawSoftKeys(Graphics g) {
        int offset = 4;
        textBuffer.setLength(0);
        switch (screenState) {
            case STATE_MAIN:
            case STATE_OPTIONS:
            case STATE_LEVELS:
            case STATE_CONTINUE:
            case STATE_OPENING:
                textBuffer.append(labels[0]);
                break;
            case STATE_LANG:
                textBuffer.append(labels[0]);
                break;
            case STATE_ENTERNAME:
                if (nameChars[0] > 0 || currentChar != 0) {
                    textBuffer.append(labels[3]);
                }
                break;
            default:
                break;
        }

        // left softkey

        drawOutlinedText(g, textBuffer, offsetX + offset, offsetY + gameHeight - whiteText.getRowHeight() - 2, 0, whiteText, blackText, true);

        textBuffer.setLength(0);
        switch (screenState) {
            case MenuCanvas.STATE_MAIN:
                textBuffer.append(labels[1]);
                break;
            case MenuCanvas.STATE_CREDITS:
            case MenuCanvas.STATE_ABOUT:
            case MenuCanvas.STATE_OPTIONS:
            case MenuCanvas.STATE_CONTINUE:
            case MenuCanvas.STATE_LEVELS:
                textBuffer.append(labels[2]);
                break;
            case MenuCanvas.STATE_LANG:
                if (languageChosen) {
                    textBuffer.append(labels[2]);
                }
                break;
            // back
            case MenuCanvas.STATE_SCORES:
                if (prevState == STATE_MAIN) {
                    textBuffer.append(labels[2]);
                } else {
                    textBuffer.append(labels[22]);
                }
                break;
            case MenuCanvas.STATE_ENTERNAME:
                textBuffer.append(labels[16]);
                break;
        }
        drawOutlinedText(g, textBuffer, offsetX + gameWidth - whiteText.getStringWidth(textBuffer) - offset, offsetY + gameHeight - whiteText.getRowHeight() - 2, 0, whiteText, blackText, true);
    }

    /**
     * Draws menuLayout[menuIndex][1] rows from the row's top offset, one text row plus lineExtra
     * apart, each centred one pixel right of the middle. The highlighted row swaps the roles of
     * the two fonts. An exception while drawing ends the menu and flushes the graphics instead.
     */
    private void drawMenu(Graphics g, int menuIndex) {
        try {

            int offset = this.menuLayout[menuIndex][0]; // move vertically

            int drawingSquare;

            drawingSquare = whiteText.getRowHeight() + lineExtra;
            // shift the menu up so the last item stays above the margin
            if (scrollable) {
                // When the bottom of the last row would pass gameHeight - scrollMargin, the whole
                // menu moves up by that overflow.
                int lastItemPosition = offset + (drawingSquare * menuLayout[menuIndex][1]) + (lineExtra * menuLayout[menuIndex][1]);
                if (lastItemPosition > gameHeight - scrollMargin) {
                    offset -= (lastItemPosition - (gameHeight - scrollMargin));
                }
            }

            for (int i = 0; i < menuLayout[menuIndex][1]; i++) {
                textBuffer.setLength(0);

                // The music row appends ": " and labels[7] for mode 0, or labels[6] for any other
                // mode.
                if (menuIndex == STATE_OPTIONS && i == 0) {
                    textBuffer.append(menuItems[menuLayout[menuIndex][2] + i]);
                    if (musicPlayer.getMode() == 0) {
                        textBuffer.append(": ").append(labels[7]);
                    } else {
                        textBuffer.append(": ").append(labels[6]);
                    }
                } else if (screenState == MenuCanvas.STATE_LANG) {
                    textBuffer.append(languageNames[i]);
                } else if (screenState == MenuCanvas.STATE_MAIN) {
                    textBuffer.append(menuItems[menuLayout[menuIndex][2] + i]);
                } else {
                    textBuffer.append(menuItems[menuLayout[menuIndex][2] + i]);
                }

                if (selectedIndex == i) {
                    drawOutlinedText(g, textBuffer,
                            offsetX + (gameWidth / 2) - whiteText.getStringWidth(textBuffer) / 2 + 1, offsetY + offset + drawingSquare * i, 0,
                            whiteText, blackText, true);
                } else {
                    drawOutlinedText(g, textBuffer,
                            offsetX + (gameWidth / 2) - whiteText.getStringWidth(textBuffer) / 2 + 1, offsetY + offset + drawingSquare * i, 0,
                            blackText, whiteText, true);
                }
            }
        } catch (Exception e) {
            gameCanvas.flushGraphics();
        }
    }


    /**
     * Each prompt state uses three consecutive tips entries: the question, the left soft-key label
     * and the right one. Example: STATE_EXIT reads entries 6, 7 and 8.
     */
    private void drawPrompt(Graphics g) {
        int offset = (screenState - 40) * 3;
        whiteText.resetLineCount();

        // measuring pass, sets the line count
        drawOutlinedTextFxFull(g, tips[offset], offsetX + (gameWidth / 2),
                offsetY + (gameHeight * 5 / 7) - itemGap, whiteText, blackText, false, gameWidth - (gameWidth / 12), true, false);
        // One extra line is added to the measured count. With more than three lines the text is
        // anchored up from the screen bottom; otherwise it starts at 5/7 of the height minus
        // itemGap, which is 143 for a 208-pixel screen.
        int textLines = whiteText.getLineCount() + 1;
        int textY;
        if (textLines > 3) {
            textY = offsetY + gameHeight - (textLines * whiteText.getRowHeight()) - itemGap;
        } else {
            textY = offsetY + (gameHeight * 5 / 7) - itemGap;
        }
        drawOutlinedTextFx(g, tips[offset], offsetX + (gameWidth / 2), textY, whiteText, blackText, true, gameWidth - (gameWidth / 12), true);
        drawOutlinedText(g, tips[offset + 1], offsetX + 5, offsetY + gameHeight - (whiteText.getRowHeight()) - 2, 0, whiteText, blackText, true);
        drawOutlinedText(g, tips[offset + 2], offsetX + gameWidth -
                whiteText.getStringWidth(tips[offset + 2]) - 5, offsetY + gameHeight - (whiteText.getRowHeight()) - 2, 0, whiteText, blackText, true);
    }

    /**
     * Rounds design size over screen size to the nearest whole number, then divides the layout
     * values by it. Example: a height of 220 gives 2080/220 = 9 remainder 100, below 110, so 9,
     * and a menu top of 1400/9 = 155. A height of 240 gives 8 remainder 160, at least 120, so 9.
     * topMargin uses the horizontal ratio; the rest use the vertical one.
     */
    private void applyScale() {
        int drawingScaleX = designWidth / gameWidth;
        int drawingScaleY = designHeight / gameHeight;
        if ((designWidth % gameWidth) >= (gameWidth / 2)) {
            drawingScaleX++;
        }
        if ((designHeight % gameHeight) >= (gameHeight / 2)) {
            drawingScaleY++;
        }
        for (int i = 0; i < menuLayout.length; i++) {
            menuLayout[i][0] /= drawingScaleY;
        }
        topMargin /= drawingScaleX;
        bottomMargin /= drawingScaleY;
        offsets[0] /= drawingScaleY;
        offsets[1] /= drawingScaleY;

        scrollMargin /= drawingScaleY;

        layoutScaled = true;
    }

    /**
     * Only sprites above the top edge get a new speed of nextRandom(3) + 1, a random x and a y
     * above the screen. The y offset is a random amount plus the sprite height, so each one drifts
     * in from off-screen.
     */
    private void spawnObstacles() {
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i][1] < 0) {
                obstacles[i][2] = nextRandom(3) + 1;
                obstacles[i][0] = (nextRandom(gameWidth));
                obstacles[i][1] = (-nextRandom(gameHeight) - menuSprites.getRectHeight(0));
            }
        }
    }

    /**
     * Each sprite moves down by its speed every update. Only on the score screen are those that
     * pass the bottom recycled to just above the top; elsewhere they keep falling out of view.
     */
    private void moveObstacles() {
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i][1] += obstacles[i][2];
            if (obstacles[i][1] > gameHeight
                    && screenState == MenuCanvas.STATE_SCORES) {
                obstacles[i][2] = nextRandom(3) + 1;
                obstacles[i][0] = (nextRandom(gameWidth));
                obstacles[i][1] = (-menuSprites.getRectHeight(0));
            }
        }
    }

    /**
     * Skips any sprite lying wholly outside the game area, judged by the size of frame 0, and
     * draws the rest relative to offsetX and offsetY.
     */
    private void drawObstacles(Graphics g) {
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i][0] > -menuSprites.getRectWidth(0) && obstacles[i][0] < gameWidth
                    && obstacles[i][1] > -menuSprites.getRectHeight(0) && obstacles[i][1] < gameHeight) {
                menuSprites.drawFrame(g, 0, offsetX + obstacles[i][0], offsetY + obstacles[i][1]);
            }
        }
    }

    /**
     * Speeds are 0 until spawnObstacles runs, so parked sprites stay where reset() put them.
     */
    private int[][] obstacles = new int[10][3]; // x, y, speed

    public void show() {
        musicPlayer.setMuted(true);
    }

    /**
     * Starts track 1 before ending the frame.
     */
    public void hide() {
        musicPlayer.playTrack(1, -1);
        endFrame();
    }

}
