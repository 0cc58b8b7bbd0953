/*
 * Drives every screen of the game through integer scene numbers. changeScene runs the outgoing
 * scene's leave routine and the incoming scene's enter routine, while tickScene and paintCurrent
 * send each frame's key handling and drawing to the current scene through parallel switch tables.
 * Certain transitions go through loading scene 26: the target is parked in pendingScene, a
 * LoaderThread is started, and updateTip makes the target current once the canvas reports
 * introDone. All scenes share the static SpriteManager.sprites slots and the many public static
 * fields here, which enter routines reset and leave routines mostly clear. Scene changes are
 * usually paired with a DoudizhuCanvas.setState call, and the battle scene adds its own sub-states
 * read from game.state.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so scene state is global and carries over between visits unless an enter
 * routine resets it.
 */
public final class SceneController {
    public static byte fadeLevel = 24;
    /**
     * Both change at the start of every changeScene call; updateTip also assigns curScene directly
     * when a loading transition completes.
     */
    private static int prevScene, curScene;
    /**
     * Destination of the most recent loading-screen transition. It is -1 until the first such
     * transition and is only assigned in changeScene, so getPendingScene keeps returning the last
     * target even after that scene is reached.
     */
    private static int pendingScene = -1;
    /**
     * A fresh LoaderThread is stored here on each loading transition; nulling the field in
     * changeScene or updateTip only drops this class's reference to the thread object.
     */
    public static LoaderThread loopThread;
    /**
     * Only element 0 is written in this class, with the new scene number on direct transitions.
     */
    private static final int[] sceneArgs = new int[2];

    /**
     * Not reset by enterMainMenu, so the menu reopens on the last highlighted entry;
     * handleMainMenuKeys keeps it in 0..4 with wraparound.
     */
    public static int menuIndex = 0;
    /**
     * While true the main menu draws the exit confirmation (sprite 1), ignores navigation, exits
     * the MIDlet on a select key, and closes the overlay on key 7.
     */
    public static boolean confirmOpen;
    /**
     * Shared by the main menu and mode select. Mode select sets it when the continue entry is
     * chosen with no saved story, which shows overlay sprite 2 and blocks select; both scenes'
     * enter routines clear it.
     */
    public static boolean inputLocked;

    /**
     * Lets enterMainMenu do its one-time setup on the first visit only.
     */
    public static boolean firstEntry = true;

    /**
     * Shop cursor in 0..8, used as the index into propPrices, propCounts and propTexts.
     */
    public static int selectedSlot;
    /**
     * Purchase amount, kept in 1..100 by the shop's wraparound.
     */
    public static int quantity;
    /**
     * Shop panel: 0 browsing, 1 choosing a quantity, 2 showing the panel used after a purchase the
     * score could not cover.
     */
    public static int subState;
    /**
     * These layout rectangles are loaded on first use by either the shop or the in-battle prop
     * list and are not cleared anywhere in this class; elements 0 and 1 serve as x and y, and 2
     * and 3 as width and height where passed to drawWrapped.
     */
    public static short[] coinRect;
    public static short[] hudRect;
    public static short[][] itemRects;
    public static short[] titleRect;

    /**
     * Highlighted mode-select entry in 0..3; leaveModeSelect sets it to -1.
     */
    public static int scrollIndex;
    /**
     * Becomes 1 when mode select needs a second confirm before starting a fresh story.
     */
    public static int confirmStep;

    /**
     * Copy of storyLevel taken in enterStory and used to pick the portrait action.
     */
    public static int savedLevel;
    public static boolean textDone;
    public static short[] textBox;
    /**
     * Counts story frames; only used to blink the skip hint.
     */
    public static int frameTick;
    /**
     * Number of characters of currentText shown by the typewriter effect; restarts at 1 on every
     * page change.
     */
    public static int charIndex = 1;
    public static String currentText;
    /**
     * Table-choice row: 0 selects game.level 1, 1 selects game.level 2.
     */
    public static int cursorRow;
    /**
     * Settings highlight in 0..2, or -1 after leaveSettings so handleSettingsKeys ignores keys.
     */
    public static int settingsIndex;
    public static short[] scrollRect;
    public static int animTick;
    /**
     * Y of the first text line in the credits and help lists; lowered by scrollSpeed while
     * autoScroll is on.
     */
    public static int scrollY;
    public static boolean autoScroll;
    /**
     * Stays 9 until enterHelp sets it to DrawUtil.lineHeight; enterRoundHelp does not set it, so
     * in-battle help scrolls by whichever value is current.
     */
    public static int scrollSpeed = 9;
    /**
     * Frame counter of the loading screen, driving the dot animation and the tip refresh in
     * updateTip.
     */
    public static int animCounter;
    public static int tipIndex;
    /**
     * Sprite group and sub-id chosen by enterResults, reused by paintResults so drawing matches
     * the sprite that was loaded.
     */
    public static int sceneId;
    public static int sceneSub;
    public static int sceneSub2;
    /**
     * Frames counted since the results banner raised flag 4; both the staggered rows and the key
     * delays in handleResultsKeys read it.
     */
    public static int waitTicks;
    public static int waitLimit;
    /**
     * Number of bid buttons currently built in slots 20 and up; paintBattle syncs it with
     * game.actionCount.
     */
    public static int optionCount;
    /**
     * Highlighted bid button, kept in 0..optionCount-1 by clamping.
     */
    public static int optionIndex;
    /**
     * In-battle pause menu entry in 0..4.
     */
    public static int menuSel;
    /**
     * In-battle settings highlight in 0..2.
     */
    public static int settingSel;
    /**
     * In-battle prop list cursor in 0..8.
     */
    public static int itemSel;
    /**
     * Sprite sub-ids of the opponent sprites, derived from the piles' characterId in enterBattle.
     */
    public static int nameSpriteId;
    public static int nameSpriteId2;
    public static int levelSpriteId;
    /**
     * Rectangle for the prop description in the in-battle prop list.
     */
    public static short[] slotRect;
    /**
     * Result of game.canUseProp for itemSel; when false the prop list shows the red warning.
     */
    public static boolean canUse;
    public static int warnX;
    public static int warnY;
    /**
     * Set whenever paintBattle draws the prompt sprite; while set, handleBattleKeys waits for
     * sprite 14 to raise flag 4.
     */
    public static boolean waitingFade = false;

    /**
     * Hint-scene mode; only value 0 lets a tab be opened.
     */
    public static int modeFlag = 0;
    /**
     * Hint-scene tab in 0..5, laid out two per row.
     */
    public static int selectedTab = 0;

    /**
     * Switches scenes, either directly or through loading scene 26 when the (previous, new) pair
     * is one of the listed transitions.
     */
    public static final void changeScene(int newScene) {
        // Both fields change before any leave or enter routine runs, so those routines already see
        // the new curScene.
        prevScene = curScene;
        curScene = newScene;

        // these transitions go through the loading screen (scene 26)
        if ((prevScene == 27 && curScene == 0) ||
            (prevScene == 2 && curScene == 1) ||
            (prevScene == 1 && curScene == 2) ||
            (prevScene == 17 && curScene == 16) ||
            (prevScene == 20 && curScene == 16) ||
            (prevScene == 3 && curScene == 16) ||
            (prevScene == 16 && curScene == 0) ||
            (prevScene == 25 && curScene == 3) ||
            (prevScene == 25 && curScene == 0) ||
            (prevScene == 2 && curScene == 3) ||
            (prevScene == 0 && curScene == 3) ||
            (prevScene == 3 && curScene == 0)) {

            // The current track is stopped and introDone is cleared before the loader starts, so
            // updateTip cannot act on a leftover true from an earlier load.
            SoundPlayer.stop(SoundPlayer.currentTrack());
            DoudizhuCanvas.getInstance().introDone = false;

            // On this path only the outgoing scene is torn down; the target's enter routine is not
            // called here, and updateTip later makes it current by plain assignment.
            leaveScene(prevScene);
            pendingScene = curScene;

            if (loopThread != null) loopThread = null;
            loopThread = new LoaderThread();
            loopThread.start();

            // Canvas state 12 is set first. The nested changeScene(26) then records the target as
            // prevScene and 26 as curScene; no listed pair ends in 26, so it takes the direct
            // branch, which calls leaveScene with the target index and then enterLoading. Example:
            // main menu 0 to story 3 leaves scene 0, parks 3 in pendingScene and shows scene 26.
            DoudizhuCanvas.getInstance().setState((byte) 12);
            changeScene(26);
        } else {
            // Direct transitions run the old scene's leave routine before the new scene's enter
            // routine, so clearSprites in the leave step cannot wipe the sprites the new scene
            // just loaded.
            sceneArgs[0] = curScene;
            leaveScene(prevScene);
            enterScene(curScene);
        }
    }

    public static final int getCurrentScene() {
        return curScene;
    }

    /**
     * Returns the last loading target, or -1 if no loading transition has happened yet.
     */
    public static final int getPendingScene() {
        return pendingScene;
    }

    public static final void paintCurrent(Graphics g) {
        paintScene(g, curScene);
    }

    /**
     * Dispatch uses curScene at call time, so a changeScene made inside a key handler takes effect
     * for the next paint.
     */
    public static final void tickScene() {
        handleKeys(curScene);
    }

    /**
     * Indices 4, 7, 8, 10 to 15 and 27 are accepted but do nothing, and numbers with no case, such
     * as 9 and 19 to 24, are ignored. Because the method is public, it can run an enter routine
     * without any leave step.
     */
    public static final void enterScene(int idx) {
        switch (idx) {
            case 0:  enterMainMenu();  return;
            case 1:  enterShop(); return;
            case 2:  enterModeSelect();    return;
            case 3:  enterStory();   return;
            case 4:  return;
            case 5:  enterCredits();  return;
            case 6:  enterHelp();    return;
            case 7:  return;
            case 8:  return;
            case 10: return;
            case 11: return;
            case 12: return;
            case 13: return;
            case 14: return;
            case 15: return;
            case 16: enterBattle();   break;
            case 17: enterTableChoice(); return;
            case 18: enterSettings(); return;
            case 25: enterResults();     return;
            case 26: enterLoading();  return;
            case 27: return;
        }
    }

    /**
     * Covers 19 and 20, which enterScene has no case for; scene 7 maps to leaveAudioPrompt and
     * scene 27 to releaseLogo.
     */
    private static void leaveScene(int idx) {
        switch (idx) {
            case 0:  leaveMainMenu();  return;
            case 1:  leaveShop(); return;
            case 2:  leaveModeSelect();    return;
            case 3:  leaveStory();   return;
            case 4:  return;
            case 5:  leaveCredits();  return;
            case 6:  leaveHelp();    return;
            case 7:  leaveAudioPrompt();return;
            case 8:  return;
            case 10: return;
            case 11: return;
            case 12: return;
            case 13: return;
            case 14: return;
            case 15: return;
            case 16: leaveBattle();    return;
            case 17: leaveTableChoice(); return;
            case 18: leaveSettings();  return;
            case 19: leaveHint();      return;
            case 20: leaveSceneFinal(); break;
            case 25: leaveResults();      return;
            case 26: leaveLoading();   return;
            case 27: releaseLogo();       return;
        }
    }

    /**
     * Loading scene 26 takes no keys, 27 uses the audio prompt handler, and 19 the hint handler;
     * 20 has no key handling.
     */
    private static void handleKeys(int idx) {
        switch (idx) {
            case 0:  handleMainMenuKeys();  return;
            case 1:  handleShopKeys(); return;
            case 2:  handleModeSelectKeys();    return;
            case 3:  handleStoryKeys();   return;
            case 4:  return;
            case 5:  handleCreditsKeys();   return;
            case 6:  handleHelpKeys();    return;
            case 7:  return;
            case 8:  return;
            case 10: return;
            case 11: return;
            case 12: return;
            case 13: return;
            case 14: return;
            case 15: return;
            case 16: handleBattleKeys();    return;
            case 17: handleTableChoiceKeys();    return;
            case 18: handleSettingsKeys();  return;
            case 19: handleHintKeys();      break;
            case 25: handleResultsKeys();      return;
            case 26: return;
            case 27: handleAudioKeys();      return;
        }
    }

    /**
     * Scene 27 paints the audio prompt; 19 and 20 have no paint case.
     */
    private static void paintScene(Graphics g, int idx) {
        switch (idx) {
            case 0:  paintMainMenu(g);  return;
            case 1:  paintShop(g); return;
            case 2:  paintModeSelect(g);    return;
            case 3:  paintStory(g);   return;
            case 4:  return;
            case 5:  paintCredits(g);   return;
            case 6:  paintHelp(g);    return;
            case 7:  return;
            case 8:  return;
            case 10: return;
            case 11: return;
            case 12: return;
            case 13: return;
            case 14: return;
            case 15: return;
            case 16: paintBattle(g); break;
            case 17: paintTableChoice(g); return;
            case 18: paintSettings(g);  return;
            case 25: paintResults(g);      return;
            case 26: paintLoading(g);   return;
            case 27: paintAudioPrompt(g);    return;
        }
    }

    /**
     * Nulls sprite slots 0 through length-2 so the loaded sprites are no longer referenced; the
     * last slot of the array is not touched.
     */
    private static void clearSprites() {
        for (int i = 0; i < SpriteManager.sprites.length - 1; i++) {
            if (SpriteManager.sprites[i] != null) {
                SpriteManager.sprites[i] = null;
            }
        }
    }

    public static final void enterMainMenu() {
        // Only on the very first entry is the spare SpriteManager created if absent and the canvas
        // images loaded; firstEntry then stays false.
        if (firstEntry) {
            if (DoudizhuCanvas.spareHelper == null) DoudizhuCanvas.spareHelper = new SpriteManager();
            DoudizhuCanvas.getInstance().loadImages();
        }
        firstEntry = false;
        confirmOpen = false;
        inputLocked = false;

        // Sprite 0 starts on the action matching menuIndex, so a returning player sees the entry
        // they left on; sprite 1 is the exit overlay, drawn only while confirmOpen.
        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 0, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, menuIndex, 1);
        SpriteManager.sprites[1] = SpriteManager.loadSprite(null, 11, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[1], SpriteManager.defaultLayer, 0, 8);
    }

    public static final void leaveMainMenu() {
        clearSprites();
        confirmOpen = false;
    }

    public static final void handleMainMenuKeys() {
        // Keys are ignored while Solitaire.mode is 27.
        if (Solitaire.mode == 27) return;
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            // Codes 3 and 52 are handled alike, as are 4 and 54, and 5 and 53; the values 48 to 56
            // equal the MIDP Canvas KEY_NUM0 to KEY_NUM8 constants.
            case 3:
            case 52:
                if (confirmOpen || inputLocked) break;
                // Wraps within 0..4: moving back from 0 gives 4, and moving forward from 4 gives 0
                // in the next case.
                menuIndex--;
                if (menuIndex < 0) menuIndex = 4;
                SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, menuIndex, 1);
                break;

            case 4:
            case 54:
                if (confirmOpen || inputLocked) break;
                menuIndex++;
                if (menuIndex > 4) menuIndex = 0;
                SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, menuIndex, 1);
                break;

            // With the exit overlay open, select exits at once. Otherwise the entry picks the
            // scene and canvas state: 0 gives mode select 2 with state 4, 1 gives settings 18 with
            // state 18, 2 gives help 6 with state 16, 3 gives credits 5 with state 17, and 4 opens
            // the exit overlay. None of these pairs is a loading transition, so the target is
            // entered immediately.
            case 5:
            case 53:
                if (confirmOpen) GameMidlet.instance.exit();
                if (confirmOpen || inputLocked) break;

                switch (menuIndex) {
                    case 0:
                        changeScene(2);
                        DoudizhuCanvas.getInstance().setState((byte) 4);
                        return;
                    case 1:
                        changeScene(18);
                        DoudizhuCanvas.getInstance().setState((byte) 18);
                        return;
                    case 2:
                        changeScene(6);
                        DoudizhuCanvas.getInstance().setState((byte) 16);
                        return;
                    case 3:
                        changeScene(5);
                        DoudizhuCanvas.getInstance().setState((byte) 17);
                        return;
                    case 4:
                        confirmOpen = true;
                        break;
                }
                break;

            // Key 6 repeats the select mapping; it differs only in calling setState before
            // changeScene for entry 0 and in breaking instead of returning.
            case 6:
                if (confirmOpen) GameMidlet.instance.exit();
                if (inputLocked || confirmOpen) break;

                switch (menuIndex) {
                    case 0:
                        DoudizhuCanvas.getInstance().setState((byte) 4);
                        changeScene(2);
                        break;
                    case 1:
                        changeScene(18);
                        DoudizhuCanvas.getInstance().setState((byte) 18);
                        break;
                    case 2:
                        changeScene(6);
                        DoudizhuCanvas.getInstance().setState((byte) 16);
                        break;
                    case 3:
                        changeScene(5);
                        DoudizhuCanvas.getInstance().setState((byte) 17);
                        break;
                    case 4:
                        confirmOpen = true;
                        break;
                }
                break;

            // Closes the overlay and resets sprite 1 to the same action enterMainMenu gives it.
            case 7:
                if (confirmOpen) {
                    confirmOpen = false;
                    SpriteManager.setAction(SpriteManager.sprites[1], SpriteManager.defaultLayer, 0, 8);
                }
                break;
        }
    }

    public static final void paintMainMenu(Graphics g) {
        SpriteManager.drawSprite(g, SpriteManager.sprites[0], 0, 1, 3);
        if (confirmOpen) SpriteManager.drawSprite(g, SpriteManager.sprites[1], 11, 1, 3);
    }

    /**
     * Resets panel, slot and quantity on every visit, while the layout rectangles are loaded only
     * once.
     */
    public static final void enterShop() {
        subState = 0;
        selectedSlot = 0;
        quantity = 1;
        if (coinRect == null) coinRect = SpriteManager.loadRect(1, 2);
        if (hudRect == null) hudRect = SpriteManager.loadRect(1, 5);
        if (itemRects == null) {
            itemRects = new short[9][];
            for (int i = 0; i < 9; i++) itemRects[i] = SpriteManager.loadRect(1, 7 + i);
        }
        if (titleRect == null) titleRect = SpriteManager.loadRect(1, 16);

        // Sprite 0 is the item grid with the slot highlight, sprite 1 the quantity panel and
        // sprite 2 the shortfall panel; paintShop draws each with the matching group and sub-id.
        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 1, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 1);
        SpriteManager.sprites[1] = SpriteManager.loadSprite(null, 1, 3, 3);
        SpriteManager.setAction(SpriteManager.sprites[1], SpriteManager.defaultLayer, 0, 1);
        SpriteManager.sprites[2] = SpriteManager.loadSprite(null, 1, 4, 3);
        SpriteManager.setAction(SpriteManager.sprites[2], SpriteManager.defaultLayer, 0, 1);
    }

    public static final void leaveShop() {
        clearSprites();
    }

    public static final void handleShopKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            // Up and down change the quantity only in panel 1, wrapping within 1..100: up from 100
            // gives 1, and down from 1 gives 100.
            case 1:
            case 50:
                if (subState == 1) {
                    quantity++;
                    if (quantity > 100) quantity = 1;
                }
                break;

            case 2:
            case 56:
                if (subState == 1) {
                    quantity--;
                    if (quantity <= 0) quantity = 100;
                }
                break;

            // Left and right move the slot only while browsing, wrapping within 0..8. Both sprite
            // 0 and sprite 1 follow the slot, so the quantity panel shows the same item.
            case 3:
            case 52:
                if (subState == 0) {
                    selectedSlot--;
                    if (selectedSlot < 0) selectedSlot = 8;
                    SpriteManager.setAction(SpriteManager.sprites[0], 0, selectedSlot, 1);
                    SpriteManager.setAction(SpriteManager.sprites[1], 0, selectedSlot, 1);
                }
                break;

            case 4:
            case 54:
                if (subState == 0) {
                    selectedSlot++;
                    if (selectedSlot > 8) selectedSlot = 0;
                    SpriteManager.setAction(SpriteManager.sprites[0], 0, selectedSlot, 1);
                    SpriteManager.setAction(SpriteManager.sprites[1], 0, selectedSlot, 1);
                }
                break;

            // Select moves through the panels: 0 opens the quantity panel, 1 attempts the
            // purchase, and 2 dismisses the shortfall panel.
            case 5:
            case 6:
            case 53:
                switch (subState) {
                    case 0:
                        subState = 1;
                        break;
                    case 1:
                        // Cost is quantity times the slot's price. Example: 3 at price 20 costs
                        // 60; with baseScore 100 this leaves 40 and adds 3 to propCounts, while
                        // with baseScore 50 only the panel changes to 2 and quantity returns to 1.
                        if (DoudizhuCanvas.getInstance().baseScore >= quantity * DoudizhuCanvas.getInstance().propPrices[selectedSlot]) {
                            DoudizhuCanvas.getInstance().baseScore -= quantity * DoudizhuCanvas.getInstance().propPrices[selectedSlot];
                            DoudizhuCanvas.getInstance().propCounts[selectedSlot] += quantity;
                            quantity = 1;
                            subState = 0;
                        } else {
                            subState = 2;
                            quantity = 1;
                        }
                        break;
                    case 2:
                        subState = 0;
                        break;
                }
                break;

            // Back leaves for mode select only while browsing, and shop 1 to mode select 2 is a
            // loading transition. From a panel it returns to browsing and keeps the quantity as
            // set.
            case 7:
                if (subState == 0) {
                    DoudizhuCanvas.getInstance().setState((byte) 4);
                    changeScene(2);
                } else {
                    subState = 0;
                }
                break;
        }
    }

    /**
     * The 240x320 fill is the full-screen size used by every background fill in this class; the
     * description of the selected item wraps inside titleRect.
     */
    public static final void paintShop(Graphics g) {
        g.setColor(0x281938);
        g.fillRect(0, 0, 240, 320);

        SpriteManager.drawSprite(g, SpriteManager.sprites[0], 1, 1, 3);
        DrawUtil.drawNumber(g, DoudizhuCanvas.getInstance().scoreNumImage, DoudizhuCanvas.getInstance().baseScore, coinRect[0], coinRect[1], 11, 1, 0, false);

        DrawUtil.drawWrapped(g, DoudizhuCanvas.propTexts[selectedSlot], titleRect[0], titleRect[1], titleRect[2], titleRect[0], titleRect[1], titleRect[2], titleRect[3], 0xFFFFFF);

        switch (subState) {
            case 0:
                // All nine owned counts show only while browsing; panel 1 shows the quantity
                // instead.
                for (int i = 0; i < 9; i++) {
                    DrawUtil.drawNumber(g, DoudizhuCanvas.getInstance().propNumImage, DoudizhuCanvas.getInstance().propCounts[i], itemRects[i][0], itemRects[i][1], 8, 1, 2, false);
                }
                break;
            case 1:
                SpriteManager.drawSprite(g, SpriteManager.sprites[1], 1, 3, 3);
                DrawUtil.drawNumber(g, DoudizhuCanvas.getInstance().propNumImage, quantity, hudRect[0], hudRect[1], 8, 1, 2, false);
                break;
            case 2:
                SpriteManager.drawSprite(g, SpriteManager.sprites[2], 1, 4, 3);
                break;
        }
    }

    public static final void enterModeSelect() {
        inputLocked = false;
        scrollIndex = 0;
        confirmStep = 0;

        // Sprite 0 is the mode list that paintModeSelect animates toward the highlight, sprite 1
        // the confirmation drawn when confirmStep is 1, and sprite 2 the overlay drawn while
        // inputLocked.
        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 2, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 1);
        SpriteManager.sprites[1] = SpriteManager.loadSprite(null, 2, 2, 3);
        SpriteManager.setAction(SpriteManager.sprites[1], SpriteManager.defaultLayer, 0, 1);
        SpriteManager.sprites[2] = SpriteManager.loadSprite(null, 2, 3, 3);
        SpriteManager.setAction(SpriteManager.sprites[2], SpriteManager.defaultLayer, 0, 1);
    }

    public static final void leaveModeSelect() {
        clearSprites();
        scrollIndex = -1;
        inputLocked = false;
        confirmStep = 0;
    }

    public static final void handleModeSelectKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            // Up and down move the highlight over four entries with wraparound, even while an
            // overlay is shown, and apply setDelay(15) to sprite 0 on each move.
            case 1:
            case 50:
                scrollIndex--;
                if (scrollIndex < 0) scrollIndex = 3;
                SpriteManager.sprites[0].setDelay(15);
                break;

            case 2:
            case 56:
                scrollIndex++;
                if (scrollIndex > 3) scrollIndex = 0;
                SpriteManager.sprites[0].setDelay(15);
                break;

            case 5:
            case 6:
            case 53:
                // While the locked overlay is up, select does nothing; key 7 removes it.
                if (inputLocked) break;

                // The second select after confirmStep was set starts a fresh story with baseScore
                // 100 and storyLevel 1. Mode select 2 to story 3 is a loading transition.
                if (confirmStep == 1) {
                    DoudizhuCanvas.getInstance().baseScore = 100;
                    DoudizhuCanvas.getInstance().storyLevel = 1;
                    DoudizhuCanvas.getInstance().setState((byte) 21);
                    changeScene(3);
                    break;
                }

                // Entry 0 goes straight to the story when storySaved is 0 and otherwise asks for
                // the second press. Entry 2 continues at the stored storyLevel only when
                // storySaved is non-zero, and otherwise raises the locked overlay. Entry 1 opens
                // table choice and entry 3 opens the shop through the loading screen.
                switch (scrollIndex) {
                    case 0:
                        if (DoudizhuCanvas.getInstance().storySaved == 0x00) {
                            DoudizhuCanvas.getInstance().timerRunning = false;
                            DoudizhuCanvas.getInstance().setState((byte) 21);
                            changeScene(3);
                        } else {
                            confirmStep = 1;
                        }
                        break;

                    case 1:
                        DoudizhuCanvas.getInstance().timerRunning = false;
                        DoudizhuCanvas.getInstance().setState((byte) 20);
                        changeScene(17);
                        break;

                    case 2:
                        if (DoudizhuCanvas.getInstance().storySaved == 0x00) {
                            inputLocked = true;
                        } else {
                            DoudizhuCanvas.getInstance().setState((byte) 21);
                            changeScene(3);
                        }
                        break;

                    case 3:
                        DoudizhuCanvas.getInstance().setState((byte) 14);
                        changeScene(1);
                        break;
                }
                break;

            // Back unwinds one layer at a time: first the locked overlay, then the confirmation,
            // and only then the return to the main menu, which is a direct transition.
            case 7:
                if (inputLocked) {
                    inputLocked = false;
                    break;
                }
                if (confirmStep == 1) {
                    confirmStep = 0;
                    break;
                }
                changeScene(0);
                DoudizhuCanvas.getInstance().setState((byte) 2);
                break;
        }
    }

    public static final void paintModeSelect(Graphics g) {
        SpriteManager.drawSprite(g, SpriteManager.sprites[0], 2, 1, 3);
        if (confirmStep == 1) SpriteManager.drawSprite(g, SpriteManager.sprites[1], 2, 2, 3);
        if (inputLocked) SpriteManager.drawSprite(g, SpriteManager.sprites[2], 2, 3, 3);

        // Unless sprite 0 has flag 1, its sequenceIndex steps toward scrollIndex*2. The postfix
        // operators pass setAction the unchanged index, and the changed value only decides the
        // even-index snap. Example: index 1 with scrollIndex 2 (target 4): 1 is not above 4, so
        // setAction(1, mode 0) runs, offset becomes 2, which is even, so the sprite is set to
        // index 4 with mode 1.
        if (!SpriteManager.sprites[0].hasFlag(1) && SpriteManager.sprites[0] != null) {
            int offset = SpriteManager.sprites[0].sequenceIndex;
            if (offset > scrollIndex * 2) {
                SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, offset--, 2);
            } else {
                SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, offset++, 0);
            }
            if (offset % 2 == 0) {
                SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, scrollIndex * 2, 1);
            }
        }
    }

    public static final void enterStory() {
        // Setting storySaved to 1 is what later makes mode select's continue entry work and its
        // new-story entry ask for confirmation.
        DoudizhuCanvas.getInstance().storySaved = 0x01;
        frameTick = 0;
        textDone = false;
        textBox = SpriteManager.loadRect(3, 1);
        savedLevel = DoudizhuCanvas.getInstance().storyLevel;
        DoudizhuCanvas.getInstance().timerRunning = false;

        DoudizhuCanvas.getInstance().loadDialog(savedLevel);

        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 4, 1, 3);
        // Levels 13 and above reuse portrait action 0.
        if (savedLevel < 13) SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, savedLevel, 1);
        else SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 1);

        SpriteManager.sprites[1] = SpriteManager.loadSprite(null, 3, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[1], SpriteManager.defaultLayer, 0, 1);

        DoudizhuCanvas.getInstance().dialogPageIndex = 0;
        charIndex = 1;
        // Each row of dialogLines keeps three header fields in elements 0 to 2 and page texts from
        // element 3, so page p of the current row is element 3+p.
        currentText = DoudizhuCanvas.getInstance().dialogLines[DoudizhuCanvas.getInstance().dialogLineIndex][3 + DoudizhuCanvas.getInstance().dialogPageIndex];
    }

    public static final void leaveStory() {
        // Dropping the spare image references on leave lets the story art be released before the
        // next scene loads.
        if (DoudizhuCanvas.getInstance().spareImageA != null) DoudizhuCanvas.getInstance().spareImageA = null;
        if (DoudizhuCanvas.getInstance().spareImageB != null) DoudizhuCanvas.getInstance().spareImageB = null;
        clearSprites();
    }

    public static final void handleStoryKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            case 5:
            case 53:
                // While the typewriter is still running, the first press only reveals the whole
                // page; with instantText on, this step is skipped.
                if (!DoudizhuCanvas.getInstance().instantText && charIndex < currentText.length()) {
                    charIndex = currentText.length();
                    break;
                }
                // While textDone is true, presses do not advance; enterStory sets it to false.
                if (textDone) break;

                // A row of length L holds L-3 pages, so page p is its last when p+4 >= L. Example:
                // L = 6 has pages 0 to 2; confirm on page 1 (5 < 6) goes to page 2, and on page 2
                // (6 >= 6) goes to the next row's page 0, or on the last row leaves the story.
                int currentLen = DoudizhuCanvas.getInstance().dialogLines[DoudizhuCanvas.getInstance().dialogLineIndex].length;
                if (DoudizhuCanvas.getInstance().dialogPageIndex + 4 >= currentLen &&
                    DoudizhuCanvas.getInstance().dialogLineIndex >= DoudizhuCanvas.getInstance().dialogLines.length - 1) {
                    // Leaving the story goes to the main menu at storyLevel 13 or more, and
                    // otherwise to a battle with playerType 1; both 3 to 0 and 3 to 16 pass
                    // through the loading screen.
                    if (DoudizhuCanvas.getInstance().storyLevel >= 13) {
                        DoudizhuCanvas.getInstance().setState((byte) 2);
                        changeScene(0);
                    } else {
                        DoudizhuCanvas.getInstance().game.playerType = 1;
                        changeScene(16);
                    }
                } else if (DoudizhuCanvas.getInstance().dialogPageIndex + 4 < currentLen) {
                    // currentText is not refreshed here; paintStory reads the new page on its next
                    // frame, and charIndex 1 restarts the typewriter.
                    DoudizhuCanvas.getInstance().dialogPageIndex++;
                    charIndex = 1;
                } else {
                    DoudizhuCanvas.getInstance().dialogPageIndex = 0;
                    DoudizhuCanvas.getInstance().dialogLineIndex++;
                    charIndex = 1;
                }
                break;

            case 6:
            case 7:
                break;

            // Key 48 skips the rest of the dialog and leaves exactly as the last page does;
            // paintStory's blinking hint announces this key.
            case 48:
                if (DoudizhuCanvas.getInstance().storyLevel >= 13) {
                    DoudizhuCanvas.getInstance().setState((byte) 2);
                    changeScene(0);
                } else {
                    DoudizhuCanvas.getInstance().game.playerType = 1;
                    changeScene(16);
                }
                break;
        }
    }

    public static final void paintStory(Graphics g) {
        try {
            // The skip hint is visible while frameTick % 8 is 0 to 3, giving four frames on and
            // four off.
            frameTick++;
            // malformed header fields make this throw and skip the line
            Byte.parseByte(DoudizhuCanvas.getInstance().dialogLines[DoudizhuCanvas.getInstance().dialogLineIndex][0]);
            Byte.parseByte(DoudizhuCanvas.getInstance().dialogLines[DoudizhuCanvas.getInstance().dialogLineIndex][1]);
            Byte.parseByte(DoudizhuCanvas.getInstance().dialogLines[DoudizhuCanvas.getInstance().dialogLineIndex][2]);

            // Re-reading the page every frame picks up changes made by handleStoryKeys.
            currentText = DoudizhuCanvas.getInstance().dialogLines[DoudizhuCanvas.getInstance().dialogLineIndex][3 + DoudizhuCanvas.getInstance().dialogPageIndex];

            SpriteManager.drawSpriteOffset(g, SpriteManager.sprites[0], 4, 1, 3, 0, 0);
            SpriteManager.drawSprite(g, SpriteManager.sprites[1], 3, 1, 3);

            if (DoudizhuCanvas.getInstance().instantText) {
                DrawUtil.drawWrapped(g, currentText, textBox[0] + 5, textBox[1] + 10, textBox[2] - 10, textBox[0], textBox[1], textBox[2], textBox[3], 16310509);
            } else {
                // Typewriter: draws the first charIndex characters, then advances one, clamping to
                // the length. Example: "ABCDE" shows "A", then "AB", and stays full from the fifth
                // frame on. Empty text draws nothing, and charIndex ends up 0.
                if (currentText.length() > 0) {
                    DrawUtil.drawWrapped(g, currentText.substring(0, charIndex), textBox[0] + 5, textBox[1] + 10, textBox[2] - 10, textBox[0], textBox[1], textBox[2], textBox[3], 16310509);
                }
                charIndex++;
                if (charIndex >= currentText.length()) {
                    charIndex = currentText.length();
                }
            }
            // Draws "0键跳过剧情" ("press 0 to skip the story") centred at x 120.
            if (frameTick % 8 < 4) DrawUtil.drawString(g, "0键跳过剧情", 120, 30, 17, 0xFF0000);
        } catch (Exception e) {
            DoudizhuCanvas.getInstance().pressedKey = 53;
            handleStoryKeys();
        }
    }

    public static final void enterTableChoice() {
        // Starts on row 1, and sprite action 1 matches it.
        cursorRow = 1;
        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 17, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 1, 1);
    }

    public static final void leaveTableChoice() {
        clearSprites();
    }

    public static final void handleTableChoiceKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            case 3:
            case 52:
                // The action is only changed when the row actually changes.
                if (cursorRow != 0) {
                    cursorRow = 0;
                    SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 1);
                }
                break;
            case 4:
            case 54:
                if (cursorRow != 1) {
                    cursorRow = 1;
                    SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 1, 1);
                }
                break;
            case 5:
            case 6:
            case 53:
                // Row 0 sets game.level 1 and row 1 sets game.level 2. Level 2 is the value for
                // which enterBattle loads a third opponent from piles[3] and paintResults adds a
                // fourth row.
                if (cursorRow == 0) {
                    DoudizhuCanvas.getInstance().game.level = 1;
                } else {
                    DoudizhuCanvas.getInstance().game.level = 2;
                }
                // playerType 2 marks this mode, and handleResultsKeys replays the battle for it.
                // Table choice 17 to battle 16 goes through the loading screen.
                DoudizhuCanvas.getInstance().game.playerType = 2;
                DoudizhuCanvas.getInstance().setState((byte) 3);
                changeScene(16);
                break;
            case 7:
                changeScene(2);
                DoudizhuCanvas.getInstance().setState((byte) 4);
                break;
        }
    }

    public static final void paintTableChoice(Graphics g) {
        g.setColor(0x281938);
        g.fillRect(0, 0, 240, 320);
        SpriteManager.drawSprite(g, SpriteManager.sprites[0], 17, 1, 3);
    }

    public static final void enterSettings() {
        settingsIndex = 0;

        // Toggle icons use action 8 when their option is on and 6 when it is off. Highlight sprite
        // 6 starts at sub-id 8 with action 1, which matches settingsIndex 0.
        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 18, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 8);

        SpriteManager.sprites[2] = SpriteManager.loadSprite(null, 18, 3, 3);
        if (DoudizhuCanvas.getInstance().quickDeal) SpriteManager.setAction(SpriteManager.sprites[2], SpriteManager.defaultLayer, 8, 1);
        else SpriteManager.setAction(SpriteManager.sprites[2], SpriteManager.defaultLayer, 6, 1);

        SpriteManager.sprites[3] = SpriteManager.loadSprite(null, 18, 4, 3);
        if (SoundPlayer.musicOn) SpriteManager.setAction(SpriteManager.sprites[3], SpriteManager.defaultLayer, 8, 1);
        else SpriteManager.setAction(SpriteManager.sprites[3], SpriteManager.defaultLayer, 6, 1);

        SpriteManager.sprites[5] = SpriteManager.loadSprite(null, 18, 5, 3);
        if (DoudizhuCanvas.getInstance().instantText) SpriteManager.setAction(SpriteManager.sprites[5], SpriteManager.defaultLayer, 8, 1);
        else SpriteManager.setAction(SpriteManager.sprites[5], SpriteManager.defaultLayer, 6, 1);

        SpriteManager.sprites[6] = SpriteManager.loadSprite(null, 18, 8, 3);
        SpriteManager.setAction(SpriteManager.sprites[6], SpriteManager.defaultLayer, 1, 1);
    }

    public static final void leaveSettings() {
        clearSprites();
        settingsIndex = -1;
    }

    public static final void handleSettingsKeys() {
        // A negative index means the scene has been left, so keys are ignored.
        if (settingsIndex < 0) return;

        switch (DoudizhuCanvas.getInstance().pressedKey) {
            case 1:
            case 50:
                // The highlight sprite is reloaded from sub-id 8 - index with action index*2+1.
                // Example: index 2 uses sub-id 6 and action 5.
                settingsIndex--;
                if (settingsIndex < 0) settingsIndex = 2;
                SpriteManager.sprites[6] = null;
                SpriteManager.sprites[6] = SpriteManager.loadSprite(null, 18, 8 - settingsIndex, 3);
                SpriteManager.setAction(SpriteManager.sprites[6], SpriteManager.defaultLayer, settingsIndex * 2 + 1, 1);
                break;
            case 2:
            case 56:
                settingsIndex++;
                if (settingsIndex > 2) settingsIndex = 0;
                SpriteManager.sprites[6] = null;
                SpriteManager.sprites[6] = SpriteManager.loadSprite(null, 18, 8 - settingsIndex, 3);
                SpriteManager.setAction(SpriteManager.sprites[6], SpriteManager.defaultLayer, settingsIndex * 2 + 1, 1);
                break;
            case 5:
            case 53:
                switch (settingsIndex) {
                    case 0:
                        DoudizhuCanvas.getInstance().quickDeal = !DoudizhuCanvas.getInstance().quickDeal;
                        if (DoudizhuCanvas.getInstance().quickDeal) SpriteManager.setAction(SpriteManager.sprites[2], SpriteManager.defaultLayer, 8, 1);
                        else SpriteManager.setAction(SpriteManager.sprites[2], SpriteManager.defaultLayer, 6, 1);
                        break;
                    case 1:
                        // Music and sound flags are both flipped, so they stay equal only if they
                        // were equal before. Track 0 starts when music turns on, and the current
                        // track stops when it turns off.
                        SoundPlayer.musicOn = !SoundPlayer.musicOn;
                        SoundPlayer.soundOn = !SoundPlayer.soundOn;
                        if (SoundPlayer.musicOn) {
                            SoundPlayer.play(0, -1);
                            SpriteManager.setAction(SpriteManager.sprites[3], SpriteManager.defaultLayer, 8, 1);
                        } else {
                            SoundPlayer.stop(SoundPlayer.currentTrack());
                            SpriteManager.setAction(SpriteManager.sprites[3], SpriteManager.defaultLayer, 6, 1);
                        }
                        break;
                    case 2:
                        DoudizhuCanvas.getInstance().instantText = !DoudizhuCanvas.getInstance().instantText;
                        if (DoudizhuCanvas.getInstance().instantText) SpriteManager.setAction(SpriteManager.sprites[5], SpriteManager.defaultLayer, 8, 1);
                        else SpriteManager.setAction(SpriteManager.sprites[5], SpriteManager.defaultLayer, 6, 1);
                        break;
                }
                break;
            case 6:
                break;
            // Settings 18 to main menu 0 is a direct transition.
            case 7:
                DoudizhuCanvas.getInstance().setState((byte) 2);
                changeScene(0);
                break;
        }
    }

    public static final void paintSettings(Graphics g) {
        g.setColor(0x281938);
        g.fillRect(0, 0, 240, 320);

        SpriteManager.drawSprite(g, SpriteManager.sprites[0], 18, 1, 3);
        SpriteManager.drawSprite(g, SpriteManager.sprites[2], 18, 3, 3);
        SpriteManager.drawSprite(g, SpriteManager.sprites[3], 18, 4, 3);
        SpriteManager.drawSprite(g, SpriteManager.sprites[5], 18, 5, 3);
        // Uses the same sub-id formula as the key handler, so the drawn highlight matches the
        // loaded sprite.
        SpriteManager.drawSprite(g, SpriteManager.sprites[6], 18, 8 - settingsIndex, 3);
    }

    public static final void enterCredits() {
        scrollRect = SpriteManager.loadRect(6, 2);
        // Nothing in the credits scene changes scrollY afterwards, so the list stays where it
        // starts.
        scrollY = scrollRect[1];

        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 5, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 8);
    }

    public static final void leaveCredits() {
        scrollRect = null;
        clearSprites();
    }

    public static final void handleCreditsKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            case 7:
                changeScene(0);
                DoudizhuCanvas.getInstance().setState((byte) 2);
                break;
        }
    }

    public static final void paintCredits(Graphics g) {
        g.setColor(0x281938);
        g.fillRect(0, 0, 240, 320);

        int y = scrollY;
        SpriteManager.drawSprite(g, SpriteManager.sprites[0], 5, 1, 3);

        // The height returned by drawWrapped is added to y, so each line starts below the previous
        // one.
        for (int i = 0; i < DoudizhuCanvas.creditLines.length; i++) {
            y += DrawUtil.drawWrapped(g, DoudizhuCanvas.creditLines[i], scrollRect[0], y, scrollRect[2], scrollRect[0], scrollRect[1], scrollRect[2], scrollRect[3], 0x632E62);
        }
    }

    public static final void enterHelp() {
        // Each scroll step moves the text by one line height; the value stays in scrollSpeed for
        // later in-battle help.
        scrollSpeed = DrawUtil.lineHeight;
        scrollRect = SpriteManager.loadRect(6, 2);
        scrollY = scrollRect[1];
        autoScroll = true;

        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 6, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 1);
    }

    public static final void leaveHelp() {
        scrollRect = null;
        clearSprites();
    }

    public static final void handleHelpKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            case 6:
                break;
            case 7:
                changeScene(0);
                DoudizhuCanvas.getInstance().setState((byte) 2);
                break;
        }
    }

    public static final void paintHelp(Graphics g) {
        try {
            g.setColor(0x281938);
            g.fillRect(0, 0, 240, 320);
            SpriteManager.drawSprite(g, SpriteManager.sprites[0], 6, 1, 3);

            int y = scrollY;
            for (int i = 0; i < DoudizhuCanvas.scrollLines.length; i++) {
                y += DrawUtil.drawWrapped(g, DoudizhuCanvas.scrollLines[i], scrollRect[0], y, scrollRect[2], scrollRect[0], scrollRect[1], scrollRect[2], scrollRect[3], 0x632E62);
            }

            // Scrolls on every second frame. After the loop, y is the bottom of this frame's text;
            // once that is within one line of the rectangle top, scrollY jumps to the rectangle
            // bottom so the text re-enters from below. Example: top 40, height 200, line height
            // 16: when y <= 56, scrollY becomes 240.
            animTick++;
            if (autoScroll && animTick % 2 == 0) {
                scrollY -= scrollSpeed;
                if (y <= scrollRect[1] + DrawUtil.lineHeight) {
                    scrollY = scrollRect[1] + scrollRect[3];
                }
            }
        } catch (Exception e) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }
    }

    public static final void enterLoading() {
        animCounter = 0;
        // Picks the first tip shown on the loading screen.
        tipIndex = DrawUtil.random(DoudizhuCanvas.loadingTips.length);
    }

    public static final void leaveLoading() {
        clearSprites();
    }

    public static final void paintLoading(Graphics g) {
        g.setColor(0x281938);
        g.fillRect(0, 0, 240, 320);

        animCounter++;
        // The counter mod 9 maps 0-1 to no dots, 2-3 to one, 4-5 to two and 6-8 to three, so the
        // three-dot phase lasts one frame longer.
        int phase = animCounter % 9;
        if (phase >= 0 && phase < 2) phase = 0;
        else if (phase >= 2 && phase < 4) phase = 1;
        else if (phase >= 4 && phase < 6) phase = 2;
        else if (phase >= 6) phase = 3;

        // "读取中" means "loading", followed by zero to three dots centred at x 120.
        if (phase == 0) DrawUtil.drawString(g, "读取中", 120, 212, 17, 0xFFFFFF);
        if (phase == 1) DrawUtil.drawString(g, "读取中.", 120, 212, 17, 0xFFFFFF);
        if (phase == 2) DrawUtil.drawString(g, "读取中..", 120, 212, 17, 0xFFFFFF);
        if (phase == 3) DrawUtil.drawString(g, "读取中...", 120, 212, 17, 0xFFFFFF);

        DrawUtil.drawWrapped(g, DoudizhuCanvas.loadingTips[tipIndex], 20, 232, 200, 15, 230, 220, 100, 0x00D2FF);
    }

    public static final void updateTip() {
        // Picks a new tip whenever animCounter is a multiple of 20.
        if (animCounter % 20 == 0) tipIndex = DrawUtil.random(DoudizhuCanvas.loadingTips.length);
        // Once the canvas reports introDone, the thread reference is dropped and the parked target
        // becomes current with its canvas state and music track 0. The state values match those
        // paired with each scene elsewhere: 0 with 2, 1 with 14, 2 with 4, 3 with 21, and 16 with
        // 3, plus 15 with 26. A target with no case leaves curScene at 26. This method runs
        // neither leaveScene nor enterScene.
        if (DoudizhuCanvas.getInstance().introDone) {
            if (loopThread != null) loopThread = null;
            switch (pendingScene) {
                case 0:
                    DoudizhuCanvas.getInstance().setState((byte) 2);
                    curScene = 0;
                    SoundPlayer.play(0, -1);
                    break;
                case 1:
                    DoudizhuCanvas.getInstance().setState((byte) 14);
                    curScene = 1;
                    SoundPlayer.play(0, -1);
                    break;
                case 2:
                    DoudizhuCanvas.getInstance().setState((byte) 4);
                    curScene = 2;
                    SoundPlayer.play(0, -1);
                    break;
                case 3:
                    DoudizhuCanvas.getInstance().setState((byte) 21);
                    curScene = 3;
                    SoundPlayer.play(0, -1);
                    break;
                case 15:
                    DoudizhuCanvas.getInstance().setState((byte) 26);
                    curScene = 15;
                    SoundPlayer.play(0, -1);
                    break;
                case 16:
                    DoudizhuCanvas.getInstance().setState((byte) 3);
                    curScene = 16;
                    SoundPlayer.play(0, -1);
                    break;
            }
        }
    }

    public static final void releaseLogo() {
        // Drops the canvas logo and spare image references when scene 27 is left.
        if (DoudizhuCanvas.getInstance().logoImage != null) DoudizhuCanvas.getInstance().logoImage = null;
        if (DoudizhuCanvas.getInstance().spareImageC != null) DoudizhuCanvas.getInstance().spareImageC = null;
    }

    public static final void handleAudioKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            case 5:
            case 6:
            case 53:
                // Any select key turns both sound and music on, and key 7 turns both off; either
                // way 27 to 0 goes through the loading screen.
                SoundPlayer.soundOn = true;
                SoundPlayer.musicOn = true;
                changeScene(0);
                break;

            case 7:
                SoundPlayer.soundOn = false;
                SoundPlayer.musicOn = false;
                changeScene(0);
                break;
        }
    }

    public static final void paintAudioPrompt(Graphics g) {
        g.setColor(0x281938);
        g.fillRect(0, 0, 240, 320);

        g.setColor(0xFFFFFF);
        // Asks "是否开启音乐" ("turn on music?"), with "是" (yes) at the bottom left and "否" (no) at the
        // bottom right.
        g.drawString("是否开启音乐", 120, 160, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 0, 300, Graphics.TOP | Graphics.LEFT);
        g.drawString("否", 238, 300, Graphics.TOP | Graphics.RIGHT);
    }

    public static final void leaveAudioPrompt() {
        clearSprites();
    }

    public static final void enterResults() {
        waitTicks = 0;
        waitLimit = 6;

        // In timed mode (timerRunning) no banner sprites are loaded here.
        if (DoudizhuCanvas.getInstance().timerRunning) {
            return;
        }

        // A piles[0].result of 0 selects group 25 and also loads sprite 3 from 25/2, which
        // paintResults shows after a cleared story level; any other result uses group 8. sceneId
        // and sceneSub remember the choice for drawing.
        if (DoudizhuCanvas.getInstance().game.piles[0].result == 0) {
            sceneId = 25;
            sceneSub = 1;
            SpriteManager.sprites[0] = SpriteManager.loadSprite(null, sceneId, sceneSub, 3);
            SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 8);
            SpriteManager.sprites[3] = SpriteManager.loadSprite(null, 25, 2, 3);
            SpriteManager.setAction(SpriteManager.sprites[3], SpriteManager.defaultLayer, 0, 8);
            return;
        }

        sceneId = 8;
        sceneSub = 1;
        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, sceneId, sceneSub, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 8);
    }

    public static final void leaveResults() {
        clearSprites();
    }

    public static final void handleResultsKeys() {
        switch (DoudizhuCanvas.getInstance().pressedKey) {
            case 5:
            case 6:
            case 53:
                // Confirm waits until waitTicks > 15, the frame on which row 2 appears. Table mode
                // (playerType 2) and uncleared levels replay the battle with enterState(0); 25 to
                // 16 is a direct transition. A cleared story level goes to the story through the
                // loading screen, provided waitLimit still holds the 6 set by enterResults.
                if (waitTicks > 15 && !DoudizhuCanvas.getInstance().timerRunning) {
                    if (DoudizhuCanvas.getInstance().game.playerType == 2) {
                        DoudizhuCanvas.getInstance().game.enterState((byte) 0);
                        changeScene(16);
                        break;
                    }
                    if (!DoudizhuCanvas.getInstance().game.levelCleared) {
                        DoudizhuCanvas.getInstance().game.enterState((byte) 0);
                        changeScene(16);
                        break;
                    }
                    if (waitLimit == 6) {
                        DoudizhuCanvas.getInstance().setState((byte) 21);
                        changeScene(3);
                    }
                    break;
                }
                // In timed mode, confirm needs waitTicks > 10. With result 0 and timeLevelIndex
                // below 5, the index becomes difficulty-1 and game.level is taken from timeLevels
                // at that index before reset. Example: difficulty 3 uses timeLevels[2]. Other
                // results replay with enterState(0).
                if (waitTicks > 10 && DoudizhuCanvas.getInstance().timerRunning) {
                    if (DoudizhuCanvas.getInstance().game.piles[0].result == 0) {
                        if (DoudizhuCanvas.getInstance().timeLevelIndex < 5) {
                            DoudizhuCanvas.getInstance().timeLevelIndex = DoudizhuCanvas.getInstance().difficulty - 1;
                            DoudizhuCanvas.getInstance().game.level = DoudizhuCanvas.getInstance().timeLevels[DoudizhuCanvas.getInstance().timeLevelIndex];
                            DoudizhuCanvas.getInstance().game.reset();
                            changeScene(16);
                        }
                    } else {
                        DoudizhuCanvas.getInstance().game.enterState((byte) 0);
                        changeScene(16);
                    }
                }
                break;

            case 7:
                // Back also waits past 10 frames and returns to the main menu through the loading
                // screen.
                if (waitTicks > 10) {
                    DoudizhuCanvas.getInstance().setState((byte) 2);
                    changeScene(0);
                }
                break;
        }
    }

    public static final void paintResultRow(Graphics g, int index) {
        if (DoudizhuCanvas.getInstance().resultPlayerImage == null) {
            DoudizhuCanvas.getInstance().resultPlayerImage = DrawUtil.loadImage("result_PLAYER");
        }

        // The first set flag wins: propFlags[1] gives 0, else [2] gives 2, else [6] gives 10, else
        // 1. Example: roundRate 3 with only [2] set shows 6; with [1] and [6] both set it shows 0.
        int multiplier = 1;
        if (DoudizhuCanvas.getInstance().propFlags[1] > 0x00) multiplier = 0;
        else if (DoudizhuCanvas.getInstance().propFlags[2] > 0x00) multiplier = 2;
        else if (DoudizhuCanvas.getInstance().propFlags[6] > 0x00) multiplier = 10;

        // In story mode, opponents' name frames come from comboTable[s][index-1], with s =
        // storyLevel-2 after levelCleared and storyLevel-1 otherwise. Example: storyLevel 5 uses
        // row 3 after a clear and row 4 otherwise.
        if (DoudizhuCanvas.getInstance().game.playerType == 1) {
            int s;
            if (DoudizhuCanvas.getInstance().game.levelCleared) {
                s = DoudizhuCanvas.getInstance().storyLevel - 2;
            } else {
                s = DoudizhuCanvas.getInstance().storyLevel - 1;
            }

            // Row y is 140 + 24*index, giving 140, 164, 188 and 212. Columns at x 39, 80, 120, 159
            // and 202 show name, roundScore, rate times multiplier, scoreChange (the only call
            // passing true) and score. Row 0 uses resultPlayerImage digits; other rows use
            // resultNpcImage.
            if (index == 0) {
                DrawUtil.drawFrame(g, DoudizhuCanvas.getInstance().resultNameImage, index, 39, 140 + index * 24, 0, 2);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.roundScore, 80, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.roundRate * multiplier, 120, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.piles[index].scoreChange, 159, 140 + index * 24, 0, 2, true);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.piles[index].score, 202, 140 + index * 24, 0, 2, false);
            } else {
                DrawUtil.drawFrame(g, DoudizhuCanvas.getInstance().resultNameImage, DoudizhuCanvas.comboTable[s][index - 1], 39, 140 + index * 24, 0, 2);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.roundScore, 80, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.roundRate * multiplier, 120, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.piles[index].scoreChange, 159, 140 + index * 24, 0, 2, true);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.piles[index].score, 202, 140 + index * 24, 0, 2, false);
            }
        } else {
            if (index == 0) {
                DrawUtil.drawFrame(g, DoudizhuCanvas.getInstance().resultNameImage, index, 39, 140 + index * 24, 0, 2);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.roundScore, 80, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.roundRate * multiplier, 120, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.piles[index].scoreChange, 159, 140 + index * 24, 0, 2, true);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultPlayerImage, DoudizhuCanvas.getInstance().game.piles[index].score, 202, 140 + index * 24, 0, 2, false);
            } else {
                // Outside story mode, opponents' name frames are looked up through seatOrder by
                // the pile's characterId.
                DrawUtil.drawFrame(g, DoudizhuCanvas.getInstance().resultNameImage, DoudizhuCanvas.seatOrder[DoudizhuCanvas.getInstance().game.piles[index].characterId], 39, 140 + index * 24, 0, 2);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.roundScore, 80, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.roundRate * multiplier, 120, 140 + index * 24, 0, 2, false);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.piles[index].scoreChange, 159, 140 + index * 24, 0, 2, true);
                DrawUtil.drawResultNumber(g, DoudizhuCanvas.getInstance().resultNpcImage, DoudizhuCanvas.getInstance().game.piles[index].score, 202, 140 + index * 24, 0, 2, false);
            }
        }
    }

    public static final void paintResults(Graphics g) {
        g.setColor(0x281938);
        g.fillRect(0, 0, 240, 320);

        if (!DoudizhuCanvas.getInstance().timerRunning) {
            // Rows appear only after sprite 0 reports flag 4; waitTicks then counts frames. Row 0
            // appears after 5, row 1 after 10, row 2 after 15, row 3 after 20 and only at
            // game.level 2, and sprite 3 after 23 for a cleared story level.
            SpriteManager.drawSprite(g, SpriteManager.sprites[0], sceneId, sceneSub, 3);
            if (SpriteManager.sprites[0].hasFlag(4)) {
                waitTicks++;
                if (waitTicks > 5) paintResultRow(g, 0);
                if (waitTicks > 10) paintResultRow(g, 1);
                if (waitTicks > 15) paintResultRow(g, 2);
                if (DoudizhuCanvas.getInstance().game.level == 2 && waitTicks > 20) paintResultRow(g, 3);
                if (waitTicks > 23 && DoudizhuCanvas.getInstance().game.playerType == 1 && DoudizhuCanvas.getInstance().game.levelCleared) {
                    SpriteManager.drawSprite(g, SpriteManager.sprites[3], 25, 2, 3);
                    if ( !(DoudizhuCanvas.getInstance().storyLevel == 6 && DoudizhuCanvas.getInstance().sawTutorial) ) {
                        if (SpriteManager.sprites[3].hasFlag(4)) return;
                    }
                }
            }
        } else {
            // Timed branch: a 10 by 10 grid of 24x32 cells covers the 240x320 screen. The colour
            // follows the parity of row+col: an even sum gives 0xA00144 and an odd sum 0x0B0105.
            // Example: row 0 col 1 is dark, and row 1 col 1 is 0xA00144.
            waitTicks++;
            for (int row = 0; row < 10; row++) {
                for (int col = 0; col < 10; col++) {
                    if (row % 2 == 0) {
                        if (col % 2 == 0) {
                            g.setColor(0xA00144);
                            g.fillRect(col * 24, row * 32, 24, 32);
                        } else {
                            g.setColor(0x0B0105);
                            g.fillRect(col * 24, row * 32, 24, 32);
                        }
                    } else if (col % 2 == 0) {
                        g.setColor(0x0B0105);
                        g.fillRect(col * 24, row * 32, 24, 32);
                    } else {
                        g.setColor(0xA00144);
                        g.fillRect(col * 24, row * 32, 24, 32);
                    }
                }
            }
            SpriteManager.drawSprite(g, SpriteManager.sprites[1], sceneId, sceneSub2, 3);
        }
    }

    public static final void enterBattle() {
        optionCount = 0;
        optionIndex = 0;
        menuSel = 0;
        settingSel = 0;
        itemSel = 0;

        // Sprite slots used by the battle: 0 table, 2 notice, 3 to 5 opponents, 7 the current
        // sub-page, 9, 10, 12 and 13 in-battle settings, 14 prompt, 18 prop effect, and 20 to 23
        // bid buttons.
        slotRect = SpriteManager.loadRect(13, 2);
        short[] warnPos = SpriteManager.loadRect(13, 12);
        warnX = warnPos[0];
        warnY = warnPos[1];
        updatePropStatus(DoudizhuCanvas.propTexts[itemSel]);

        SpriteManager.sprites[0] = SpriteManager.loadSprite(null, 16, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[0], SpriteManager.defaultLayer, 0, 1);
        SpriteManager.sprites[2] = SpriteManager.loadSprite(null, 16, 10, 3);
        SpriteManager.setAction(SpriteManager.sprites[2], SpriteManager.defaultLayer, 0, 1);

        // Opponent sub-ids are characterId offsets: piles[2] +11, piles[1] +19, and piles[3] +27
        // (level 2 only). Example: characterId 4 gives 15, 23 and 31.
        nameSpriteId2 = DoudizhuCanvas.getInstance().game.piles[2].characterId + 11;
        nameSpriteId = DoudizhuCanvas.getInstance().game.piles[1].characterId + 19;
        if (DoudizhuCanvas.getInstance().game.level == 2) levelSpriteId = DoudizhuCanvas.getInstance().game.piles[3].characterId + 27;

        if (SpriteManager.sprites[3] != null) SpriteManager.sprites[3] = null;
        SpriteManager.sprites[3] = SpriteManager.loadSprite(null, 16, nameSpriteId2, 3);
        SpriteManager.setAction(SpriteManager.sprites[3], SpriteManager.defaultLayer, 0, 1);
        if (SpriteManager.sprites[4] != null) SpriteManager.sprites[4] = null;
        SpriteManager.sprites[4] = SpriteManager.loadSprite(null, 16, nameSpriteId, 3);
        SpriteManager.setAction(SpriteManager.sprites[4], SpriteManager.defaultLayer, 0, 1);
        if (DoudizhuCanvas.getInstance().game.level == 2) {
            if (SpriteManager.sprites[5] != null) SpriteManager.sprites[5] = null;
            SpriteManager.sprites[5] = SpriteManager.loadSprite(null, 16, levelSpriteId, 3);
            SpriteManager.setAction(SpriteManager.sprites[5], SpriteManager.defaultLayer, 0, 1);
        }

        // Sprite 18 plays the prop effect and sprite 14 the prompt; both start with action 8.
        SpriteManager.sprites[18] = SpriteManager.loadSprite(null, 24, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[18], SpriteManager.defaultLayer, 0, 8);
        SpriteManager.sprites[14] = SpriteManager.loadSprite(null, 16, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[14], SpriteManager.defaultLayer, 0, 8);
    }

    public static final void leaveBattle() {
        if (DoudizhuCanvas.getInstance().battleImageA != null) DoudizhuCanvas.getInstance().battleImageA = null;
        if (DoudizhuCanvas.getInstance().battleImageB != null) DoudizhuCanvas.getInstance().battleImageB = null;
        if (DoudizhuCanvas.getInstance().battleImageC != null) DoudizhuCanvas.getInstance().battleImageC = null;
        if (DoudizhuCanvas.getInstance().backImage != null) DoudizhuCanvas.getInstance().backImage = null;
        clearSprites();
        // Returning game.state to 0 means the next battle does not start in a leftover menu or
        // prop state.
        DoudizhuCanvas.getInstance().game.state = 0;
    }

    public static final void updatePropStatus(String name) {
        // Recomputes canUse for the current itemSel; the name parameter is only passed to
        // stringWidth.
        canUse = DoudizhuCanvas.getInstance().game.canUseProp((byte) itemSel);
        DrawUtil.font.stringWidth(name);
    }

    public static final void handleBattleKeys() {
        // Keys are swallowed until sprite 14 shows flag 4; the first key frame after that clears
        // waitingFade, which paintBattle sets again whenever it draws the prompt.
        if (waitingFade && !SpriteManager.sprites[14].hasFlag(4)) return;
        waitingFade = false;

        // During a prompt in state 2, only yes (select keys) and no (key 7) are taken.
        if (DoudizhuCanvas.getInstance().game.prompting && DoudizhuCanvas.getInstance().game.state == 2) {
            switch (DoudizhuCanvas.getInstance().pressedKey) {
                case 5:
                case 6:
                case 53:
                    DoudizhuCanvas.getInstance().game.answerPrompt(true);
                    break;
                case 7:
                    DoudizhuCanvas.getInstance().game.answerPrompt(false);
                    break;
            }
            return;
        }

        // Keys are ignored while paused or while a prop effect plays; paintBattle clears
        // pendingProp when the effect completes.
        if (DoudizhuCanvas.getInstance().paused) return;
        if (DoudizhuCanvas.getInstance().pendingProp >= 0) return;

        switch (DoudizhuCanvas.getInstance().pressedKey) {
            // Up and down act only when there is no prompt. State 5 marks or unmarks the card at
            // the cursor, state 8 wraps the menu within 0..4, and state 9 wraps the settings
            // within 0..2, reloading highlight sprite 13 from 18/(8-settingSel).
            case 1:
            case 50:
                if (!DoudizhuCanvas.getInstance().game.prompting) {
                    switch (DoudizhuCanvas.getInstance().game.state) {
                        case 5:
                            DoudizhuCanvas.getInstance().game.selected[DoudizhuCanvas.getInstance().game.cursor] = true;
                            break;
                        case 8:
                            menuSel--;
                            if (menuSel < 0) menuSel = 4;
                            break;
                        case 9:
                            settingSel--;
                            if (settingSel < 0) settingSel = 2;
                            SpriteManager.sprites[13] = null;
                            SpriteManager.sprites[13] = SpriteManager.loadSprite(null, 18, 8 - settingSel, 3);
                            SpriteManager.setAction(SpriteManager.sprites[13], SpriteManager.defaultLayer, settingSel * 2 + 1, 1);
                            break;
                    }
                    return;
                }
                break;

            case 2:
            case 56:
                if (!DoudizhuCanvas.getInstance().game.prompting) {
                    switch (DoudizhuCanvas.getInstance().game.state) {
                        case 5:
                            DoudizhuCanvas.getInstance().game.selected[DoudizhuCanvas.getInstance().game.cursor] = false;
                            break;
                        case 8:
                            menuSel++;
                            if (menuSel > 4) menuSel = 0;
                            break;
                        case 9:
                            settingSel++;
                            if (settingSel > 2) settingSel = 0;
                            SpriteManager.sprites[13] = null;
                            SpriteManager.sprites[13] = SpriteManager.loadSprite(null, 18, 8 - settingSel, 3);
                            SpriteManager.setAction(SpriteManager.sprites[13], SpriteManager.defaultLayer, settingSel * 2 + 1, 1);
                            break;
                    }
                    return;
                }
                break;

            case 3:
            case 52:
                switch (DoudizhuCanvas.getInstance().game.state) {
                    case 3:
                        // Bid buttons clamp rather than wrap. The old button gets even frame
                        // optionFrame()*2 and the new one the odd frame after it; game.cursor is
                        // sequenceIndex/2, so both frames of pair k give k. Example: count 3,
                        // moving right from 0 sets index 5 on button 1, which reads back as cursor
                        // 2.
                        SpriteManager.setAction(SpriteManager.sprites[20 + optionIndex], SpriteManager.defaultLayer, optionFrame() * 2, 1);
                        optionIndex--;
                        if (optionIndex < 0) optionIndex = 0;
                        SpriteManager.setAction(SpriteManager.sprites[20 + optionIndex], SpriteManager.defaultLayer, optionFrame() * 2 + 1, 1);
                        DoudizhuCanvas.getInstance().game.cursor = SpriteManager.sprites[20 + optionIndex].sequenceIndex / 2;
                        break;
                    case 5:
                        // Records the direction in heldKey and lets the canvas move the card
                        // selection.
                        DoudizhuCanvas.getInstance().game.heldKey = 3;
                        DoudizhuCanvas.getInstance().moveSelection();
                        break;
                    case 10:
                        // Prop cursor wraps within 0..8; sprite 7 shows the item, and canUse is
                        // recomputed.
                        if (itemSel - 1 < 0) itemSel = 8;
                        else itemSel--;
                        SpriteManager.setAction(SpriteManager.sprites[7], SpriteManager.defaultLayer, itemSel, 1);
                        updatePropStatus(DoudizhuCanvas.propTexts[itemSel]);
                        break;
                }
                return;

            case 4:
            case 54:
                switch (DoudizhuCanvas.getInstance().game.state) {
                    case 3:
                        SpriteManager.setAction(SpriteManager.sprites[20 + optionIndex], SpriteManager.defaultLayer, optionFrame() * 2, 1);
                        optionIndex++;
                        if (optionIndex > optionCount - 1) optionIndex = optionCount - 1;
                        SpriteManager.setAction(SpriteManager.sprites[20 + optionIndex], SpriteManager.defaultLayer, optionFrame() * 2 + 1, 1);
                        DoudizhuCanvas.getInstance().game.cursor = SpriteManager.sprites[20 + optionIndex].sequenceIndex / 2;
                        break;
                    case 5:
                        DoudizhuCanvas.getInstance().game.heldKey = 4;
                        DoudizhuCanvas.getInstance().moveSelection();
                        break;
                    case 10:
                        if (itemSel + 1 >= 9) itemSel = 0;
                        else itemSel++;
                        SpriteManager.setAction(SpriteManager.sprites[7], SpriteManager.defaultLayer, itemSel, 1);
                        updatePropStatus(DoudizhuCanvas.propTexts[itemSel]);
                        break;
                }
                return;

            case 5:
            case 53:
                // onConfirm runs first, and the switch reads game.state as left by that call.
                DoudizhuCanvas.getInstance().game.onConfirm();

                switch (DoudizhuCanvas.getInstance().game.state) {
                    case 8:
                        // Menu entries: 0 resumes play with music track 0 (state 5), 1 opens the
                        // prop list (10), 2 settings (9), 3 help (12), and 4 loads the quit
                        // confirmation from group 12 (11). Sub-pages use slot 7, leaving table
                        // sprites 0 to 5 intact.
                        switch (menuSel) {
                            case 0:
                                SoundPlayer.play(0, -1);
                                DoudizhuCanvas.getInstance().game.state = 5;
                                break;
                            case 1:
                                DoudizhuCanvas.getInstance().game.state = 10;
                                enterPropList();
                                break;
                            case 2:
                                enterRoundSettings();
                                DoudizhuCanvas.getInstance().game.state = 9;
                                break;
                            case 3:
                                enterRoundHelp();
                                DoudizhuCanvas.getInstance().game.state = 12;
                                break;
                            case 4:
                                SpriteManager.sprites[7] = SpriteManager.loadSprite(null, 12, 1, 3);
                                SpriteManager.setAction(SpriteManager.sprites[7], SpriteManager.defaultLayer, 0, 8);
                                DoudizhuCanvas.getInstance().game.state = 11;
                                break;
                        }
                        return;

                    case 9:
                        toggleRoundSetting();
                        return;

                    case 10:
                        // Using a prop needs canUseProp and a positive count; the count drops by
                        // one and pendingProp is set. Item 8 also starts a screen shake of 5. The
                        // effect itself is applied later by paintBattle.
                        if (DoudizhuCanvas.getInstance().game.canUseProp((byte) itemSel)) {
                            if (DoudizhuCanvas.getInstance().propCounts[itemSel] > 0x00) {
                                DoudizhuCanvas.getInstance().propCounts[itemSel]--;
                                DoudizhuCanvas.getInstance().pendingProp = (byte) itemSel;
                                DoudizhuCanvas.getInstance().game.enterState((byte) 5);
                                if (itemSel == 8) DoudizhuCanvas.getInstance().startShake(5);
                                SoundPlayer.play(0, -1);
                            }
                        }
                        return;

                    // Battle 16 to main menu 0 goes through the loading screen.
                    case 11:
                        DoudizhuCanvas.getInstance().setState((byte) 2);
                        changeScene(0);
                        return;
                }
                return;

            case 6:
                // Key 6 does not call onConfirm. In state 5 with currentPile 0 it stops the music
                // and opens the menu; in state 8 it acts like confirm; state 9 has no case, so key
                // 6 does not toggle settings.
                switch (DoudizhuCanvas.getInstance().game.state) {
                    case 5:
                        if (DoudizhuCanvas.getInstance().game.currentPile == 0x00) {
                            SoundPlayer.stop(SoundPlayer.currentTrack());
                            DoudizhuCanvas.getInstance().game.state = 8;
                        }
                        break;
                    case 8:
                        switch (menuSel) {
                            case 0:
                                SoundPlayer.play(0, -1);
                                DoudizhuCanvas.getInstance().game.state = 5;
                                break;
                            case 1:
                                DoudizhuCanvas.getInstance().game.state = 10;
                                enterPropList();
                                break;
                            case 2:
                                enterRoundSettings();
                                DoudizhuCanvas.getInstance().game.state = 9;
                                break;
                            case 3:
                                enterRoundHelp();
                                DoudizhuCanvas.getInstance().game.state = 12;
                                break;
                            case 4:
                                SpriteManager.sprites[7] = SpriteManager.loadSprite(null, 12, 1, 3);
                                SpriteManager.setAction(SpriteManager.sprites[7], SpriteManager.defaultLayer, 0, 8);
                                DoudizhuCanvas.getInstance().game.state = 11;
                                break;
                        }
                        break;
                    case 10:
                        if (DoudizhuCanvas.getInstance().game.canUseProp((byte) itemSel)) {
                            if (DoudizhuCanvas.getInstance().propCounts[itemSel] > 0x00) {
                                DoudizhuCanvas.getInstance().propCounts[itemSel]--;
                                DoudizhuCanvas.getInstance().pendingProp = (byte) itemSel;
                                DoudizhuCanvas.getInstance().game.enterState((byte) 5);
                                if (itemSel == 8) DoudizhuCanvas.getInstance().startShake(5);
                                SoundPlayer.play(0, -1);
                            }
                        }
                        break;
                    case 11:
                        DoudizhuCanvas.getInstance().setState((byte) 2);
                        changeScene(0);
                        break;
                }
                return;

            case 7:
                // Back returns from sub-pages 9 to 12 to the menu only when currentPile is 0. In
                // state 5 it clears picked cards, played cards and the cursor unless pickedCount
                // is 0 or -1.
                switch (DoudizhuCanvas.getInstance().game.state) {
                    case 11:
                    case 12:
                    case 10:
                    case 9:
                        if (DoudizhuCanvas.getInstance().game.currentPile == 0x00) {
                            DoudizhuCanvas.getInstance().game.state = 8;
                        }
                        break;
                    case 5:
                        if (DoudizhuCanvas.getInstance().game.pickedCount == 0x00 || DoudizhuCanvas.getInstance().game.pickedCount == -1) break;
                        DoudizhuCanvas.getInstance().game.setPickMode((byte) 0x00);
                        DoudizhuCanvas.getInstance().game.resetPicked();
                        DoudizhuCanvas.getInstance().game.setPlayedCards(null);
                        DoudizhuCanvas.getInstance().game.cursor = 0x00;
                        break;
                }
                return;

            case 48:
                switch (DoudizhuCanvas.getInstance().game.state) {
                    case 5:
                        // Key 48 is passed to the game only during state 5.
                        DoudizhuCanvas.getInstance().game.handleZeroKey();
                        break;
                }
                return;
        }
    }

    public static final void toggleRoundSetting() {
        // Mirrors the settings scene's toggles on slots 9, 10 and 12. The music entry flips only
        // the flags and the icon and does not start or stop playback. Case 5 flips extraOption
        // with the icons reversed: 6 when on, 8 when off.
        switch (settingSel) {
            case 0:
                DoudizhuCanvas.getInstance().quickDeal = !DoudizhuCanvas.getInstance().quickDeal;
                if (DoudizhuCanvas.getInstance().quickDeal) SpriteManager.setAction(SpriteManager.sprites[9], SpriteManager.defaultLayer, 8, 1);
                else SpriteManager.setAction(SpriteManager.sprites[9], SpriteManager.defaultLayer, 6, 1);
                break;
            case 1:
                SoundPlayer.musicOn = !SoundPlayer.musicOn;
                SoundPlayer.soundOn = !SoundPlayer.soundOn;
                if (SoundPlayer.musicOn) SpriteManager.setAction(SpriteManager.sprites[10], SpriteManager.defaultLayer, 8, 1);
                else SpriteManager.setAction(SpriteManager.sprites[10], SpriteManager.defaultLayer, 6, 1);
                break;
            case 2:
                DoudizhuCanvas.getInstance().instantText = !DoudizhuCanvas.getInstance().instantText;
                if (DoudizhuCanvas.getInstance().instantText) SpriteManager.setAction(SpriteManager.sprites[12], SpriteManager.defaultLayer, 8, 1);
                else SpriteManager.setAction(SpriteManager.sprites[12], SpriteManager.defaultLayer, 6, 1);
                break;
            case 5:
                DoudizhuCanvas.getInstance().extraOption = !DoudizhuCanvas.getInstance().extraOption;
                if (DoudizhuCanvas.getInstance().extraOption) SpriteManager.setAction(SpriteManager.sprites[11], SpriteManager.defaultLayer, 6, 1);
                else SpriteManager.setAction(SpriteManager.sprites[11], SpriteManager.defaultLayer, 8, 1);
                break;
        }
    }

    public static final void enterRoundHelp() {
        // Same rectangle as the help scene, but scrollSpeed is not set here.
        scrollRect = SpriteManager.loadRect(6, 2);
        scrollY = scrollRect[1];
        autoScroll = true;

        SpriteManager.sprites[7] = SpriteManager.loadSprite(null, 6, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[7], SpriteManager.defaultLayer, 0, 1);
    }

    public static final void enterPropList() {
        // Lazy rectangle loads are shared with enterShop, so whichever of the two runs first loads
        // them.
        itemSel = 0;
        canUse = DoudizhuCanvas.getInstance().game.canUseProp((byte) itemSel);

        if (coinRect == null) coinRect = SpriteManager.loadRect(1, 2);
        if (hudRect == null) hudRect = SpriteManager.loadRect(1, 5);
        if (itemRects == null) {
            itemRects = new short[9][];
            for (int i = 0; i < 9; i++) itemRects[i] = SpriteManager.loadRect(1, 7 + i);
        }
        if (titleRect == null) titleRect = SpriteManager.loadRect(1, 16);

        SpriteManager.sprites[7] = SpriteManager.loadSprite(null, 13, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[7], SpriteManager.defaultLayer, 0, 1);
    }

    public static final void enterRoundSettings() {
        // Same layout and icon rules as enterSettings, placed in slots 7, 9, 10, 12 and 13 so the
        // table sprites survive.
        settingSel = 0;

        SpriteManager.sprites[7] = SpriteManager.loadSprite(null, 18, 1, 3);
        SpriteManager.setAction(SpriteManager.sprites[7], SpriteManager.defaultLayer, 0, 8);

        SpriteManager.sprites[9] = SpriteManager.loadSprite(null, 18, 3, 3);
        if (DoudizhuCanvas.getInstance().quickDeal) SpriteManager.setAction(SpriteManager.sprites[9], SpriteManager.defaultLayer, 8, 1);
        else SpriteManager.setAction(SpriteManager.sprites[9], SpriteManager.defaultLayer, 6, 1);

        SpriteManager.sprites[10] = SpriteManager.loadSprite(null, 18, 4, 3);
        if (SoundPlayer.musicOn) SpriteManager.setAction(SpriteManager.sprites[10], SpriteManager.defaultLayer, 8, 1);
        else SpriteManager.setAction(SpriteManager.sprites[10], SpriteManager.defaultLayer, 6, 1);

        SpriteManager.sprites[12] = SpriteManager.loadSprite(null, 18, 5, 3);
        if (DoudizhuCanvas.getInstance().instantText) SpriteManager.setAction(SpriteManager.sprites[12], SpriteManager.defaultLayer, 8, 1);
        else SpriteManager.setAction(SpriteManager.sprites[12], SpriteManager.defaultLayer, 6, 1);

        SpriteManager.sprites[13] = SpriteManager.loadSprite(null, 18, 8, 3);
        SpriteManager.setAction(SpriteManager.sprites[13], SpriteManager.defaultLayer, 1, 1);
    }

    // frame index of the selected option sprite, depending on how many options are shown
    public static final int optionFrame() {
        // Frame pairs run 0 to 3: the first button always uses pair 0 and the last always pair 3,
        // with middle buttons filling pairs counted back from 3. Example: count 2 gives 0 and 3,
        // count 3 gives 0, 2 and 3, and count 4 gives 0 to 3. Any other count, 1 included, prints
        // "获取序号出错" ("error getting index") and returns 0.
        switch (optionCount) {
            case 2:
                if (optionIndex == 0) return 0;
                else return optionIndex + 2;
            case 3:
                if (optionIndex == 0) return 0;
                else return optionIndex + 1;
            case 4:
                return optionIndex;
            default:
                System.out.println("获取序号出错");
                return 0;
        }
    }

    /**
     * Builds one sprite per button from group 16 sub-ids 6 to 9. Initial actions are optionFrame*2
     * with button 0 highlighted (+1); example: count 3 gives 1, 4 and 6.
     */
    public static final void updateBidOptions() {
        switch (optionCount) {
            case 1:
                if (SpriteManager.sprites[20] != null) SpriteManager.sprites[20] = null;
                SpriteManager.sprites[20] = SpriteManager.loadSprite(null, 16, 6, 3);
                SpriteManager.setAction(SpriteManager.sprites[20], SpriteManager.defaultLayer, 1, 1);
                break;
            case 2:
                if (SpriteManager.sprites[20] != null) SpriteManager.sprites[20] = null;
                SpriteManager.sprites[20] = SpriteManager.loadSprite(null, 16, 6, 3);
                SpriteManager.setAction(SpriteManager.sprites[20], SpriteManager.defaultLayer, 1, 1);
                if (SpriteManager.sprites[21] != null) SpriteManager.sprites[21] = null;
                SpriteManager.sprites[21] = SpriteManager.loadSprite(null, 16, 7, 3);
                SpriteManager.setAction(SpriteManager.sprites[21], SpriteManager.defaultLayer, 6, 1);
                break;
            case 3:
                if (SpriteManager.sprites[20] != null) SpriteManager.sprites[20] = null;
                SpriteManager.sprites[20] = SpriteManager.loadSprite(null, 16, 6, 3);
                SpriteManager.setAction(SpriteManager.sprites[20], SpriteManager.defaultLayer, 1, 1);
                if (SpriteManager.sprites[21] != null) SpriteManager.sprites[21] = null;
                SpriteManager.sprites[21] = SpriteManager.loadSprite(null, 16, 7, 3);
                SpriteManager.setAction(SpriteManager.sprites[21], SpriteManager.defaultLayer, 4, 1);
                if (SpriteManager.sprites[22] != null) SpriteManager.sprites[22] = null;
                SpriteManager.sprites[22] = SpriteManager.loadSprite(null, 16, 8, 3);
                SpriteManager.setAction(SpriteManager.sprites[22], SpriteManager.defaultLayer, 6, 1);
                break;
            case 4:
                if (SpriteManager.sprites[20] != null) SpriteManager.sprites[20] = null;
                SpriteManager.sprites[20] = SpriteManager.loadSprite(null, 16, 6, 3);
                SpriteManager.setAction(SpriteManager.sprites[20], SpriteManager.defaultLayer, 1, 1);
                if (SpriteManager.sprites[21] != null) SpriteManager.sprites[21] = null;
                SpriteManager.sprites[21] = SpriteManager.loadSprite(null, 16, 7, 3);
                SpriteManager.setAction(SpriteManager.sprites[21], SpriteManager.defaultLayer, 2, 1);
                if (SpriteManager.sprites[22] != null) SpriteManager.sprites[22] = null;
                SpriteManager.sprites[22] = SpriteManager.loadSprite(null, 16, 8, 3);
                SpriteManager.setAction(SpriteManager.sprites[22], SpriteManager.defaultLayer, 4, 1);
                if (SpriteManager.sprites[23] != null) SpriteManager.sprites[23] = null;
                SpriteManager.sprites[23] = SpriteManager.loadSprite(null, 16, 9, 3);
                SpriteManager.setAction(SpriteManager.sprites[23], SpriteManager.defaultLayer, 6, 1);
                break;
        }
    }

    public static final void paintBattle(Graphics g) {
        // Breaking out of this labelled block skips the opponent bubbles but still reaches the
        // overlay, prop-effect and prompt drawing below.
        battleLayer:
        {
            // The table layer is skipped for states 9 and 12, whose pages fill the screen.
            if (DoudizhuCanvas.getInstance().game.state != 9 && DoudizhuCanvas.getInstance().game.state != 12 &&
                DoudizhuCanvas.getInstance().game.state != 9) {

                if (DoudizhuCanvas.getInstance().backImage == null) {
                    DoudizhuCanvas.getInstance().backImage = DrawUtil.loadImage("back");
                }
                // The background is offset by tiltOffset and the opponent sprites by twice that,
                // so they shift twice as far.
                DrawUtil.drawRegion(g, DoudizhuCanvas.getInstance().backImage, 0, 0, DoudizhuCanvas.getInstance().tiltOffset, 0, 240, 290);
                SpriteManager.drawSprite(g, SpriteManager.sprites[0], 16, 1, 3);
                if (DoudizhuCanvas.getInstance().game.level == 2) {
                    SpriteManager.drawSpriteOffset(g, SpriteManager.sprites[5], 16, levelSpriteId, 3, DoudizhuCanvas.getInstance().tiltOffset * 2, 0);
                }
                SpriteManager.drawSpriteOffset(g, SpriteManager.sprites[3], 16, nameSpriteId2, 3, DoudizhuCanvas.getInstance().tiltOffset * 2, 0);
                SpriteManager.drawSpriteOffset(g, SpriteManager.sprites[4], 16, nameSpriteId, 3, DoudizhuCanvas.getInstance().tiltOffset * 2, 0);

                DoudizhuCanvas.getInstance().drawLastPlayed();
                DoudizhuCanvas.getInstance().drawCardCounts();
                DoudizhuCanvas.getInstance().drawHand();
                DoudizhuCanvas.getInstance().drawRoleMark();
                DoudizhuCanvas.getInstance().drawScore();
                DoudizhuCanvas.getInstance().drawReserve();

                if (DoudizhuCanvas.getInstance().noticeShown) SpriteManager.drawSprite(g, SpriteManager.sprites[2], 16, 10, 3);

                // In state 3 the buttons are rebuilt only when actionCount changes, hidden during
                // a prop effect, and drawn only when nothing is animating and currentPile is 0.
                switch (DoudizhuCanvas.getInstance().game.state) {
                    case 3:
                        if (DoudizhuCanvas.getInstance().pendingProp >= 0) break;
                        if (optionCount != DoudizhuCanvas.getInstance().game.actionCount) {
                            optionCount = DoudizhuCanvas.getInstance().game.actionCount;
                            updateBidOptions();
                        }
                        if (!DoudizhuCanvas.getInstance().game.animating && DoudizhuCanvas.getInstance().game.currentPile == 0x00) {
                            for (int i = 0; i < optionCount; i++) {
                                SpriteManager.drawSprite(g, SpriteManager.sprites[20 + i], 16, 6 + i, 3);
                            }
                        }
                        break;
                    case 5:
                    case 6:
                        break;
                    // State 11 draws the quit confirmation over the table without bubbles; every
                    // state other than 3, 5, 6 and 11 also skips the bubbles.
                    case 11:
                        SpriteManager.drawSprite(g, SpriteManager.sprites[7], 12, 1, 3);
                        break battleLayer;
                    default:
                        break battleLayer;
                }

                // Bubbles are drawn for opponents from pile 1 up; pile 0 never gets one here.
                for (int i = 1; i < DoudizhuCanvas.getInstance().game.piles.length; i++) {
                    if (DoudizhuCanvas.getInstance().game.piles[i].bubbleText != null) {
                        DoudizhuCanvas.getInstance().drawBubble(i, DoudizhuCanvas.getInstance().game.piles[i].bubbleText);
                    }
                }

            }
        }

        switch (DoudizhuCanvas.getInstance().game.state) {
            case 8:
                g.setColor(0x281938);
                g.fillRect(0, 0, 240, 320);
                // Pause menu labels, top to bottom: "继续游戏" continue, "使用道具" use prop, "设置"
                // settings, "帮助" help, "返回主菜单" back to main menu. All are drawn grey, and the
                // selected entry is redrawn white at y = 100 + 30*menuSel. "确定" (confirm) sits
                // bottom left.
                DrawUtil.drawString(g, "返回主菜单", 120, 220, 17, 0x888888);
                DrawUtil.drawString(g, "帮助", 120, 190, 17, 0x888888);
                DrawUtil.drawString(g, "设置", 120, 160, 17, 0x888888);
                DrawUtil.drawString(g, "使用道具", 120, 130, 17, 0x888888);
                DrawUtil.drawString(g, "继续游戏", 120, 100, 17, 0x888888);
                if (menuSel == 0) DrawUtil.drawString(g, "继续游戏", 120, 100, 17, 0xFFFFFF);
                if (menuSel == 1) DrawUtil.drawString(g, "使用道具", 120, 130, 17, 0xFFFFFF);
                if (menuSel == 2) DrawUtil.drawString(g, "设置", 120, 160, 17, 0xFFFFFF);
                if (menuSel == 3) DrawUtil.drawString(g, "帮助", 120, 190, 17, 0xFFFFFF);
                if (menuSel == 4) DrawUtil.drawString(g, "返回主菜单", 120, 220, 17, 0xFFFFFF);
                DrawUtil.drawString(g, "确定", 20, 300, 17, 0xFFFFFF);
                break;
            case 9:
                g.setColor(0x281938);
                g.fillRect(0, 0, 240, 320);
                SpriteManager.drawSprite(g, SpriteManager.sprites[7], 18, 1, 3);
                SpriteManager.drawSprite(g, SpriteManager.sprites[9], 18, 3, 3);
                SpriteManager.drawSprite(g, SpriteManager.sprites[10], 18, 4, 3);
                SpriteManager.drawSprite(g, SpriteManager.sprites[12], 18, 5, 3);
                SpriteManager.drawSprite(g, SpriteManager.sprites[13], 18, 8 - settingSel, 3);
                break;
            case 12:
                g.setColor(0x281938);
                g.fillRect(0, 0, 240, 320);
                SpriteManager.drawSprite(g, SpriteManager.sprites[7], 6, 1, 3);
                int y = scrollY;
                for (int i = 0; i < DoudizhuCanvas.scrollLines.length; i++) {
                    y += DrawUtil.drawWrapped(g, DoudizhuCanvas.scrollLines[i], scrollRect[0], y, scrollRect[2], scrollRect[0], scrollRect[1], scrollRect[2], scrollRect[3], 0x632E62);
                }
                // In-battle help scrolls every fifth frame, using the same wraparound rule as
                // paintHelp.
                animTick++;
                if (autoScroll && (animTick % 5 == 0)) {
                    scrollY -= scrollSpeed;
                    if (y <= scrollRect[1] + DrawUtil.lineHeight) {
                        scrollY = scrollRect[1] + scrollRect[3];
                    }
                }
                break;
            // The prop list is drawn over the table, since state 10 is not excluded above. The
            // description sits in slotRect raised by 10, and "不可使用" ("cannot use") appears at
            // warnX and warnY when canUse is false.
            case 10:
                SpriteManager.drawSprite(g, SpriteManager.sprites[7], 13, 1, 3);
                for (int i = 0; i < 9; i++) {
                    DrawUtil.drawNumber(g, DoudizhuCanvas.getInstance().propNumImage, DoudizhuCanvas.getInstance().propCounts[i], itemRects[i][0], itemRects[i][1], 8, 1, 2, false);
                }
                DrawUtil.drawWrapped(g, DoudizhuCanvas.propTexts[itemSel], slotRect[0], slotRect[1] - 10, slotRect[2], slotRect[0], slotRect[1] - 10, slotRect[2], slotRect[3], 0x00D2FF);
                if (!canUse) DrawUtil.drawString(g, "不可使用", warnX, warnY, 0, 0xFF0000);
                break;
        }

        // The effect uses sub-id 1+pendingProp, so prop 8 uses 9. When it raises flag 4, the
        // sprite is reset, applyProp runs and pendingProp returns to -1, which unblocks battle
        // keys.
        if (DoudizhuCanvas.getInstance().pendingProp != -1) {
            SpriteManager.drawSprite(g, SpriteManager.sprites[18], 24, 1 + DoudizhuCanvas.getInstance().pendingProp, 3);
            if (SpriteManager.sprites[18].hasFlag(4)) {
                SpriteManager.setAction(SpriteManager.sprites[18], 0, 0, 8);
                DoudizhuCanvas.getInstance().game.applyProp(DoudizhuCanvas.getInstance().pendingProp);
                DoudizhuCanvas.getInstance().pendingProp = -1;
            }
        }

        // Drawing the prompt arms waitingFade, so handleBattleKeys waits for sprite 14's flag 4
        // before accepting keys.
        if (DoudizhuCanvas.getInstance().game.prompting && DoudizhuCanvas.getInstance().game.state == 2) {
            SpriteManager.drawSprite(g, SpriteManager.sprites[14], 16, 2, 3);
            waitingFade = true;
        }
        // The game's dirty flag is cleared on every battle frame.
        if (DoudizhuCanvas.getInstance().game.dirty) {
            DoudizhuCanvas.getInstance().game.dirty = false;
        }
    }

    public static final void updateHintLabel() {
        if (modeFlag == 0) {
            if (selectedTab <= DoudizhuCanvas.getInstance().statWins - 1) {}
        } else if (modeFlag == 1) {
        }
    }

    public static final void leaveHint() {
        clearSprites();
    }

    public static final void handleHintKeys() {
        // Six tabs, two per row. Up and down move by 2 with wraparound (tab 1 up gives 5, tab 4
        // down gives 0), and left and right move by 1 within 0..5. Example: with statWins 3, only
        // tabs 0 to 2 open scene 14. With statWins 0, only back works.
        if (DoudizhuCanvas.getInstance().statWins > 0) {
            switch (DoudizhuCanvas.getInstance().pressedKey) {
                case 1:
                case 50:
                    if (selectedTab - 2 < 0) selectedTab = 4 + selectedTab;
                    else selectedTab -= 2;
                    updateHintLabel();
                    break;
                case 2:
                case 56:
                    if (selectedTab + 2 >= 6) selectedTab = selectedTab - 4;
                    else selectedTab += 2;
                    updateHintLabel();
                    break;
                case 3:
                case 52:
                    if (selectedTab - 1 < 0) selectedTab = 5;
                    else selectedTab--;
                    updateHintLabel();
                    break;
                case 4:
                case 54:
                    if (selectedTab + 1 > 5) selectedTab = 0;
                    else selectedTab++;
                    updateHintLabel();
                    break;
                case 5:
                case 6:
                case 53:
                    if (modeFlag == 0 && selectedTab + 1 <= DoudizhuCanvas.getInstance().statWins) {
                        changeScene(14);
                    }
                    break;
                case 7:
                    changeScene(15);
                    break;
            }
        } else if (DoudizhuCanvas.getInstance().pressedKey == 7) {
            changeScene(15);
        }
    }

    public static final void leaveSceneFinal() {
        clearSprites();
    }

}
