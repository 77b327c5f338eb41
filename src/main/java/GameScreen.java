/*
 * Dispatches per-screen work for a menu-driven game: callers pass a numeric screen or window id to
 * update, paintScreen, enterScreen, keyEvent and pointerEvent, and each switch either handles that
 * screen here (idle timeouts, the more-games pages kept in MoreGames static state, the link menu)
 * or forwards it to Game. Hooks such as checkCondition, onCommand, canNavigate, getLabel and the
 * setItem/setOption family answer menu queries and fill CarouselItem objects. getLoadSteps,
 * loadAssets, unloadAssets and onLoad split asset work into numbered steps. A four-byte "settings"
 * record keeps the chosen language in byte 0 and the sound flag in byte 3; saveSettings writes it
 * and the constructor reads it. A CheatCode instance watches key sequences on windows 0 and 65539
 * and corner taps on screen 18, and once enabled turns taps on a drawn button row into key codes
 * for Game.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * Receives language changes from the constructor and from commands 39 and 46.
     */
    private DCThrillNY owner;
    
    /**
     * Set by any loadAssets(0, ...) step and cleared by unloadAssets(0); while false,
     * getLoadSteps(0) counts one extra step.
     */
    private boolean initialized;
    /**
     * Copied into Navigator.setHighRes whenever it changes; while set, getLabel gives item 0 of
     * window 65547 text 106.
     */
    private boolean highRes = false;
    
    /**
     * Drawn centred on screen 11 and advanced there by update(11).
     */
    private Sprite menu;
    /**
     * When non-null, paintProgress draws its two frames instead of the plain outlined bar; it is
     * created alongside menu but unloadAssets(3) leaves it in place.
     */
    private Sprite progressBar;
    /**
     * Loaded together with overlay on the first entry to screen 12; unloadAssets(4) clears only
     * background, so the next entry to 12 loads both again.
     */
    private Sprite background;
    private Sprite overlay;
    
    /**
     * Its update result ends screens 15 to 20 and decides highRes; its list receives input on
     * those screens while visible and not busy.
     */
    private LinkMenu linkMenu;
    /**
     * True when property 5 exists; isEnabled shows one of the two link items on windows 0 and
     * 65539 only while it is set.
     */
    private boolean hasLinks;
    
    /**
     * Small monospace renderer given to item 1 of windows 3 and 4; it stays null if its
     * construction throws IOException.
     */
    private TextRenderer defaultText;
    /**
     * Used to draw the cheat button labels on screen 18.
     */
    private TextRenderer textFont;
    
    /**
     * Index into Screen.getLanguages(); it is stored in byte 0 of the settings record.
     */
    private int selectedLanguage = -1;
    /**
     * Result of linkMenu.check(2) from load step 3/0; it gates the link menu opening in step 3/1
     * and answers condition 41.
     */
    private boolean optionAvailable;
    
    /**
     * Stored in byte 3 of the settings record; only commands 3 and -270 set it, and isEnabled uses
     * it to choose between the two link items.
     */
    private boolean soundOn;
    /**
     * Set on entering screen 12 and cleared nowhere in this class; from then on setActive adds the
     * overlay height to loadingHeight.
     */
    private boolean transitioning;
    
    /**
     * Cleared by every enterScreen and set only for screen 18; while it is false, each update
     * marks the user active.
     */
    private boolean actionPending;
    /**
     * Set by armSkipUpdate; it makes the next update return 0 before any other work and then
     * clears itself.
     */
    private boolean skipNextUpdate;
    /**
     * Set by requestReset; the next update clears it and, if that screen is 18, returns 12.
     */
    private boolean resetPending;
    /**
     * The item passed to the latest enterScreen; commands 18, 36, 39 and 46 and the language
     * handling on screen 4 read it, so those paths need a prior enterScreen with a non-null item.
     */
    private CarouselItem currentItem;
    
    /**
     * Computed by setActive(true); paintProgress uses it to centre the fallback bar vertically.
     */
    private int loadingHeight;
    
    /**
     * Milliseconds left on screens 11 and 12 before update returns -2. Entering 11 resets it to
     * 3000 and entering 12 to 5000. A key or tap sets it to 0, so the next update with a positive
     * delta leaves the screen.
     */
    private int idleTimer = 3000;
    
    /**
     * Holds the cheat key history, tap progress, the enabled flag, button labels and the timed
     * message box.
     */
    private CheatCode cheatDetector;
    /**
     * Set by command 5 and cleared by commands 4 and -271.
     */
    public static boolean cheatsEnabled;
    
    /**
     * Set at the end of each enterScreen; the sound check reads it right after the assignment.
     */
    private int lastFrom;
    /**
     * Id of the track last started; when a new screen picks the same id, playSound is skipped and
     * the track keeps playing.
     */
    private int lastSoundId=-1;
    /**
     * Written only in update for screens 13 and 14.
     */
    private boolean urlOpened;

    /**
     * Builds the link menu state, the default text renderer and the starting language; a stored
     * settings record, if present, then overrides the language and sets soundOn.
     */
    public GameScreen(DCThrillNY owner, TextRenderer textFont)
    {
        this.owner = owner;
        cheatDetector = new CheatCode();
        this.textFont = textFont;
        
        hasLinks = Screen.getProperty(5) != null;
        linkMenu = Screen.getLinkMenu();

        // This is true exactly when linkMenu.visible is set. The 4 here is also the
        // linkMenu.update result that sets highRes in update.
        highRes = (linkMenu.visible?4:2) == 4;
        Navigator.setHighRes(highRes);
        
        try
        {
            // The IOException is ignored, which leaves defaultText null for updateSelection to
            // hand on.
            defaultText = new TextRenderer(
                                    null, null,
                                    Font.getFont(
                                                    Font.FACE_MONOSPACE,
                                                    Font.STYLE_PLAIN,
                                                    Font.SIZE_SMALL), 0, -1);
        }
        catch (IOException e)
        {
        }

        lastSoundId = -1;
        
        // selectedLanguage stays -1 when several languages exist and property 7 is absent.
        // checkCondition(40) then returns true and canNavigate lets window 4 open.
        if (Screen.getProperty(7) != null)
        {
            selectedLanguage = Screen.getLanguage();
        }
        else
        {
            // With exactly one language, index 0 is chosen; canNavigate blocks windows 4 and 5 in
            // that case anyway.
            if (Screen.getLanguages().length == 1)
                selectedLanguage = 0;
        }

        byte[] settings;
        // A saved record takes priority over the property and single-language choices above. It is
        // indexed up to byte 3, matching the four bytes saveSettings writes.
        if ((settings = Screen.loadRecord("settings")) != null)
        {
            selectedLanguage = settings[0];
            this.owner.setLanguage(selectedLanguage);
            soundOn = (settings[3] == 1);
        }
    }

    /**
     * Arms a one-shot jump from screen 18 to 12 on the next update, and makes the next enterScreen
     * that picks a track start it even if it matches the previous id.
     */
    public final void requestReset()
    {
        resetPending = true;
        lastSoundId = -1;
    }

    /**
     * Advances the given screen by delta milliseconds and returns a navigation code. It returns 0
     * after a skipped update, -2 or -3 when a screen finishes, a target such as 12, 14 or 15 from
     * screen 18, and Game's own result for the screens that return it unchanged. A screen that
     * breaks out of the switch without exiting, and any screen not listed, ends at -1.
     */
    public final int update(int screen, int delta)
    {
        // Before the skip check, every update with no pending action reasserts userActive; screens
        // 13 and 14 also set it themselves.
        if (!actionPending)
        {
            AppController.userActive = true;
        }
        
        // If this update should be skipped then do so
        if (skipNextUpdate)
        {
            skipNextUpdate = false;
            return 0;
        }
        
        // The reset is consumed even when the screen is not 18, so a later visit to 18 does not
        // trigger it.
        if (resetPending)
        {
            resetPending = false;
            
            if (screen == 18)
                return 12;
        }
        
        // Count down the cheat message and remove it when it expires
        if (cheatDetector.messageTimer > 0)
        {
            cheatDetector.messageTimer -= delta;
            
            // The null check lets the timer run out without a message; messageVisible is cleared
            // together with the disposed message.
            if (cheatDetector.messageTimer <= 0 && cheatDetector.message != null)
            {
                cheatDetector.message.dispose();
                cheatDetector.message = null;
                CheatCode.messageVisible = false;
            }
        }
        
        switch (screen)
        {
            // Screens 11 and 12 count idleTimer down and return -2 once it is below zero; only 11
            // animates menu. Example: starting at 3000 with delta 50, the 61st update leaves,
            // because 3000 - 61 × 50 = -50, while 60 updates only reach 0.
            case 11:
                idleTimer -= delta;
                
                if (idleTimer < 0)
                    return -2;
                
                menu.update(delta);
                break;
                
            case 12:
                idleTimer -= delta;
                
                if (idleTimer < 0)
                    return -2;
                
                break;
        
            // MoreGames.current chooses the page: 0 or above indexes pages, -1 selects openedPage
            // and -2 selects noLinkPage. When the active page is not the chosen one, the chosen
            // page is activated this frame and only updated from the next frame on. A change of
            // current from keys or taps therefore costs one frame.
            case 13:
            case 14:
            {
                AppController.userActive = true;
                
                int result = 0;
                MoreGames.time += delta;
                
                int status;
                
                // With no links, status is 2 at once, so update returns -3 and urlOpened is
                // cleared.
                if (MoreGames.links.length == 0)
                {
                    status = 2;
                }
                else
                {
                    CarouselItem page = null;
                    
                    if (MoreGames.current >= 0)
                        page = MoreGames.pages[MoreGames.current];
                    else if (MoreGames.current == -1)
                        page = MoreGames.openedPage;
                    else if (MoreGames.current == -2)
                        page = MoreGames.noLinkPage;
                    
                    // activeIndex stores the value current had when this page was activated, so it
                    // tells the result handling below which kind of page just finished.
                    if (MoreGames.activePage != null && MoreGames.activePage == page)
                    {
                        int[] action;
                        
                        // A non-null action means the page is done. If activeIndex is -2 (the
                        // no-link notice), current goes back to the page that was chosen before;
                        // -1 ends with result 2. For a real page, action[1] equal to selectAction
                        // follows that page's link, and anything else ends with result 2.
                        if ((action = MoreGames.activePage.update(delta)) != null)
                        {
                            if (MoreGames.activeIndex < 0)
                            {
                                if (MoreGames.activeIndex == -2)
                                    MoreGames.current = MoreGames.previousIndex;
                                else
                                    result = 2;
                            }
                            else if (action[1] == MoreGames.selectAction)
                            {
                                // A "nolink" entry shows noLinkPage and remembers the page to
                                // return to. An openUrl that returns true gives result 1; a false
                                // return switches to openedPage at index -1.
                                if ((MoreGames.selectedLink = MoreGames.links[MoreGames.activeIndex]).equals("nolink"))
                                {
                                    MoreGames.previousIndex = MoreGames.activeIndex;
                                    MoreGames.current = -2;
                                }
                                else if (AppController.openUrl(MoreGames.selectedLink))
                                {
                                    result = 1;
                                }
                                else
                                {
                                    MoreGames.current = -1;
                                }
                            }
                            else
                            {
                                result = 2;
                            }
                        }
                    }
                    else
                    {
                        MoreGames.activeIndex = MoreGames.current;
                        MoreGames.activePage = page;
                        page.activate();
                    }
                    
                    // Any non-zero result resets current and activeIndex to 0, clears the screen
                    // cache and drops every page and arrow reference, so the pages must be set up
                    // again before screen 13 or 14 next runs.
                    if (result != 0)
                    {
                        MoreGames.activeIndex = 0;
                        MoreGames.current = 0;
                        Screen.clearCache();
                        MoreGames.activePage = null;
                        MoreGames.pages = null;
                        MoreGames.openedPage = null;
                        MoreGames.noLinkPage = null;
                        MoreGames.leftArrow = null;
                        MoreGames.rightArrow = null;
                    }
                    
                    status = result;
                }
                
                if (status != 0)
                {
                    // Only a URL that was actually opened sets urlOpened. While it is set,
                    // the sound handling in enterScreen is skipped for from 14 and screen 14.
                    urlOpened = status == 1;
                    return -3;
                }
                
                break;
            }
            
            // A non-zero linkMenu.update result ends the screen: 4 turns highRes on and any other
            // non-zero value turns it off. Screen 17 then returns -3 and the others return -2.
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            {
                int retVal;
                if ((retVal = linkMenu.update(delta)) != 0)
                {
                    highRes = retVal == 4;
                    Navigator.setHighRes(highRes);
                    
                    if (screen == 17)
                        return -3;
                    
                    return -2;
                }
                
                break;
            }
            
            // Game's result is mapped to a target: 1 gives 12, 4 gives 15 and 2 gives 14. Any
            // other value breaks out and ends at -1, since 18 is not in the list after the switch.
            case 18:
            {
                int retVal = Game.update(delta);
                
                if (retVal == 1)
                    return 12;
                
                if (retVal == 4)
                    return 15;
                
                if (retVal == 2)
                    return 14;
            
                break;
            }
            
            // Only a Game result of 2 leaves with -2; every other result ends at -1.
            case 21:
                if (Game.update(delta) == 2)
                    return -2;

                break;
   
            // These screens return Game's result unchanged, so Game's codes reach the caller
            // directly.
            case 22:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 65550:
            case 65551:

                return Game.update(delta);
                
            // Result 2 commits progress before returning -2; result 3 returns -3 without a commit.
            case 23:
            {
                int retVal = Game.update(delta);
                
                if (retVal == 2)
                {
                    Progress.commit();
                    return -2;
                }
                
                if (retVal == 3)
                    return -3;
                
                break;
            }
        }
        
        // These screens have no case in the switch. This list is repeated in paintScreen,
        // enterScreen, keyEvent and pointerEvent, and all copies must stay identical.
        if (screen == 29
            || screen == 39
            || screen == 28
            || screen == 27
            || screen == 65552
            || screen == 26
            || screen == 38
            || screen == 30
            || screen == 37)
        {
            return Game.update(delta);
        }

        // Reached by screens that broke out of the switch without an exit and by screens not
        // listed anywhere.
        return -1;
    }

    /**
     * Draws one frame for the given screen. The switch follows update's grouping, and the screens
     * listed after it are drawn by Game alone.
     */
    public final void paintScreen(int screen, Graphics g)
    {
        // Grab static renderer
        Renderer renderer = Screen.getRenderer();

        // Set the current graphics context
        renderer.setGraphics(g);
        
        switch (screen)
        {
            // Clears the screen with the colour resetColor leaves on the renderer, then draws menu
            // at the centre (width >> 1, height >> 1).
            case 11:
                renderer.resetColor();
                
                renderer.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());  
                menu.draw(Screen.getWidth() >> 1, Screen.getHeight()>>1);
            
                break;
            
            case 12:
                // Clear the background
                g.setColor(0xffffff);
                g.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
                // background exists only after enterScreen(12) has loaded it, and unloadAssets(4)
                // sets it back to null.
                background.paint(g, Screen.getWidth() >> 1, Screen.getHeight()>>1);
                break;

                
            // The notice pages at activeIndex -1 and -2 cover the screen from 0, 0 and skip the
            // arrows.
            case 13:
            case 14:
                paintBackground(g);

                if (MoreGames.activeIndex < 0)
                {
                    if (MoreGames.activeIndex == -1)
                        MoreGames.openedPage.paintAt(g, 0, 0);

                    if (MoreGames.activeIndex == -2)
                        MoreGames.noLinkPage.paintAt(g, 0, 0);

                    break;
                }

                if (MoreGames.activePage != null)
                {
                    int xpos = 0;

                    // With more than one page, the page shifts right by the arrow width plus 5
                    // pixels, leaving room for the left arrow.
                    if (MoreGames.pageCount > 1)
                    {
                        xpos = MoreGames.rightArrow.getWidth() + 5;
                    }

                    MoreGames.activePage.paintAt(g, xpos, 0);

                    // Render the scroll buttons if this item supports them
                    if (MoreGames.activeIndex > -1 && MoreGames.pageCount > 1)
                    {
                        // anim runs from 0 to 4, advancing every 120 ms of MoreGames.time, and
                        // pushes both arrows outward by that many pixels. At time 370, anim is 3,
                        // so the left arrow is drawn at x 2.
                        int anim = (MoreGames.time / 120) % 5;
                        
                        g.drawImage(MoreGames.leftArrow, 5 - anim, (Screen.getHeight() / 2), Graphics.VCENTER | Graphics.LEFT);
                        g.drawImage(MoreGames.rightArrow, Screen.getWidth() - 5 + anim, (Screen.getHeight() / 2), Graphics.VCENTER | Graphics.RIGHT);
                    }
                }
                break;

            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
                // The list is drawn only while the menu is visible and has a list; otherwise just
                // the gradient shows.
                paintBackground(g);

                if (linkMenu.visible && linkMenu.list != null)
                {
                    linkMenu.list.paintAt(g, 0, 0);
                }
                break;

            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 65550:
            case 65551:
                
                Game.paint(g);
                
                if (screen == 18 && cheatDetector.enabled)
                {
                    // Draw the row of cheat buttons along the top of the screen
                    int width = Screen.getWidth();
                    int height = Screen.getHeight();
                    // Same seven-by-five grid as the touch mapping in pointerEvent. The drawn
                    // cells and the hit areas line up only while both use width / 7 and height /
                    // 5.
                    int cellW = width / 7;
                    int cellH = height / 5;
                    
                    for (int i = 0; i < cheatDetector.labels.length; i++)
                    {
                        // Labels equal to "X" are outlined in red and the rest in blue. Each label
                        // is centred in its cell, half a cell height from the top. At width 240,
                        // cellW is 34, so cell i spans x 34i to 34i + 34.
                        if (cheatDetector.labels[i].equals("X"))
                            g.setColor(0xff0000);
                        else
                            g.setColor(0x0000ff);
                        
                        g.drawRect(i * cellW, 0, cellW, cellH);
                        textFont.drawString(g, cheatDetector.labels[i], i * cellW + (cellW >> 1), cellH >> 1,
                            Graphics.TOP | Graphics.HCENTER);
                    }
                }
                
                break;
        }

        if (screen == 29
            || screen == 39
            || screen == 28
            || screen == 27
            || screen == 65552
            || screen == 26
            || screen == 38
            || screen == 30
            || screen == 37)

            Game.paint(g);
    }

    /**
     * Handles a change of screen. It saves settings on some transitions, prepares the target
     * screen, forwards game screens to Game, chooses a background track and stores the item for
     * later commands.
     */
    public final void enterScreen(int from, int screen, CarouselItem item)
    {
        actionPending = false;
        
        // Settings are saved when going from window 2, 38, 65537, 6 or 65541 to screen 0 or 65539,
        // and when going from 31 to 44; && binds before ||, which gives this grouping.
        if ((screen == 0 || screen == 65539) && (from == 2 || from == 38 || from == 65537)
                || screen == 44 && from == 31
                || (screen == 0 || screen == 65539) && (from == 6 || from == 65541))
        {
            saveSettings();
        }
        
        switch (screen)
        {
            // Coming back from 14 to screen 0 preselects item 6, so item must be non-null on that
            // path.
            case 0:
                if (from == 14)
                    item.select(6);
                break;
          
            case 11:
                idleTimer = 3000;
                break;

            case 12:
                // The first entry loads background and overlay; later entries instead prepare text
                // 2 for the screen width less 18 pixels.
                if (background == null)
                {
                    background = new Sprite(Resources.loadImage(262207, true), true);
                    overlay = new Sprite(Resources.loadImage(262205, true), true);
                }
                else
                {
                    CarouselItem.prepareText(
                                        Screen.getText(2), DCThrillNY.font,
                                        Screen.getWidth() - 18);
                }

                // Screen 12 waits 5000 ms, against 3000 ms for screen 11.
                idleTimer = 5000;
                transitioning = true;
                break;

            // Only screen 18 sets actionPending, which stops update from forcing userActive until
            // the next enterScreen.
            case 18:
                Game.enterScreen(from, screen);
                actionPending = true;
                break;
                
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 65550:
            case 65551:
                
                Game.enterScreen(from, screen);
                break;

            // Coming back from 14 to 65539 preselects item 4, the 65539 counterpart of item 6 on
            // screen 0.
            case 65539:
                if (from == 14)
                    item.select(4);
                break;
        }

        if (screen == 29
            || screen == 39
            || screen == 28
            || screen == 27
            || screen == 65552
            || screen == 26
            || screen == 38
            || screen == 30
            || screen == 37)
            Game.enterScreen(from, screen);
     
        lastFrom = from;
        
        if (!urlOpened || from != 14)
        {
            // lastFrom was just set to from, so with urlOpened set this runs only when
            // neither from nor screen is 14. Without it, it always runs.
            if (!urlOpened || screen != 14 && lastFrom != 14)
            {
                // Each listed screen maps to one of two tracks, and any other screen stops sound.
                // Example: going from 12 to 18 starts 131074 unless lastSoundId already holds it;
                // moving on to 21 keeps it playing, since 21 maps to the same id.
                int soundId = -1;
        
                switch (screen)
                {
                    case 0:
                    case 1:
                    case 9:
                    case 12:
                    case 22:
                    case 24:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 36:
                    case 65539:
                    case 65540:
                    case 65542:
                    case 65543:
                    case 65544:
                    case 65545:
                    case 65546:
                    case 65547:
                    case 65548:
                    case 65550:
                    case 65551:
                    case 65552:
                        soundId = 131072;
                        break;

                    case 8:
                    case 10:
                    case 18:
                    case 21:
                    case 23:
                    case 25:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 65538:
                        soundId = 131074;
                        break;
                }

                if (soundId == -1)
                {
                    Screen.stopSound();
                }
                else if (soundId != lastSoundId)
                {
                    Screen.playSound(soundId, -1);
                }
                
                // lastSoundId is reset to -1 in the constructor, requestReset and
                // setActive(true), which forces the next listed screen to start its track.
                lastSoundId = soundId;
            }
        }
        
        // Kept for onCommand, keyEvent and pointerEvent, which read its selection and option
        // states.
        currentItem = item;
    }
    
    /**
     * Dispatches a key event; handledKey is the key after Screen.mapKey.
     */
    public final void keyEvent(int screen, int key, int event)
    {
        int handledKey = Screen.mapKey(key);
        
        // True for event 0 with mapped key 53, or for event 3 with a key that classifyKey puts in
        // class 0; only screens 11 and 12 use it, to end their idle wait.
        boolean eventHandled = event == 0 && handledKey == 53
            || event == 3 
                && Screen.classifyKey(key) == 0;
                
        switch (screen)
        {
            case 0:
            case 65539:
                
                // Record the key and compare the latest keys with the cheat sequence
                if (event == 0 && Screen.getProperty(16) != null)
                {
                    if (cheatDetector.keyHistory == null)
                        cheatDetector.keyHistory = new int[cheatDetector.keySequence.length];
                    
                    // keyHistory is a ring buffer as long as keySequence, written at keyCount
                    // modulo that length. After the write, reading from keyCount + 1 onward visits
                    // the entries oldest first, so a match means the latest presses equal
                    // keySequence in order. Example: with length 3 and keyCount 4, the key goes
                    // into slot 1, and slots 2, 0, 1 are compared with sequence entries 0, 1, 2.
                    cheatDetector.keyHistory[cheatDetector.keyCount % cheatDetector.keySequence.length] = handledKey;
                    
                    boolean mismatch = false;
                    
                    for (int i = 0; i < cheatDetector.keySequence.length && !mismatch; i++)
                    {
                        int pressed = cheatDetector.keyHistory[(cheatDetector.keyCount + i + 1) % cheatDetector.keySequence.length];
                        
                        if (pressed != cheatDetector.keySequence[i])
                            mismatch = true;
                    }
                    
                    if (!mismatch && !cheatDetector.enabled)
                    {
                        cheatDetector.enable();
                        System.out.println("Cheats enabled");
                        
                        // The box is three quarters of each screen dimension and centred: on 240
                        // by 320 it is 180 by 240 at 30, 40. Subtraction binds before >>, so this
                        // halves the leftover space.
                        int boxWidth = Screen.getWidth() - (Screen.getWidth() >> 2);
                        int boxHeight = Screen.getHeight() - (Screen.getHeight() >> 2);
                        int boxX = Screen.getWidth() - boxWidth >> 1;
                        int boxY = Screen.getHeight() - boxHeight >> 1;
                        
                        // The message lasts 2000 ms; update counts it down and disposes of it, and
                        // paintOverlay draws it on windows 0 and 65539.
                        cheatDetector.messageTimer = 2000;
                        cheatDetector.message = new CarouselItem();
                        cheatDetector.message.setup(1, 1, 3);
                        cheatDetector.message.setOption(0, 1, Screen.getText(107), null, -1);
                        cheatDetector.message.values[0] = 1;
                        cheatDetector.message.setMode(4);
                        cheatDetector.message.setBounds(boxX, boxY, boxWidth, boxHeight);
                        CheatCode.messageVisible = true;
                    }
                    
                    // keyCount grows with every recorded press, so the next write lands one slot
                    // further round the ring.
                    cheatDetector.keyCount++;
                }
                
                break;
                
            // Mapped keys 50 and 56 apply at once the locale in column 1 of the language row at
            // the item's selected index.
            case 4:
                
                if (event == 0 &&
                    (handledKey == 50 || handledKey == 56))
                {
                    int id = currentItem.selectedIndex;
                    
                    Screen.setLocale(Screen.getLanguages()[id][1]);
                }
                
                break;
            
            case 11:
            case 12:
                
                if (eventHandled)
                    idleTimer = 0;
                
                break;
                
            // Mapped keys 52 and 54 step current left or right, wrapping at both ends, only while
            // a real page (activeIndex 0 or above) is shown; update activates the new page on its
            // next call. Example: with 3 pages and current 0, key 52 gives 2. The event is passed
            // to the active page in every case.
            case 13:
            case 14:
                if (MoreGames.activePage == null)
                    break;

                if (MoreGames.pages != null)
                {
                    int pressedKey = 0;

                    if (event == 0)
                        pressedKey = Screen.mapKey(key);
                
                    if (MoreGames.activeIndex >= 0)
                    {
                        // Use logical keys to check
                        if (pressedKey == 52)
                        {
                            if (--MoreGames.current < 0)
                            {
                                MoreGames.current = MoreGames.pages.length - 1;
                            }
                        }
                        else if (pressedKey == 54)
                        {
                            if (++MoreGames.current > MoreGames.pages.length - 1)
                            {
                                MoreGames.current = 0;
                            }
                        }
                    }
                }

                MoreGames.activePage.keyEvent(key, event);
                break;

            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
           
                // Pass the key event directly to the link menu
                if (linkMenu.visible && !linkMenu.busy && linkMenu.list != null)
                    linkMenu.list.keyEvent(key, event);

                break;

            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 65550:
            case 65551:
                
                Game.keyEvent(key, event);

                break;
        }

        if (screen == 29
            || screen == 39
            || screen == 28
            || screen == 27
            || screen == 65552
            || screen == 26
            || screen == 38
            || screen == 30
            || screen == 37)
            Game.keyEvent(key, event);
    }
    
    /**
     * Dispatches a pointer event. It follows keyEvent's grouping, with tap handling for the
     * language list, the idle screens, the page arrows and the cheat buttons on screen 18.
     */
    public final void pointerEvent(int screen, int x, int y, int event)
    {
        switch (screen)
        {
            // Any event 0 applies the locale of the selected language, as keys 50 and 56 do in
            // keyEvent.
            case 4:
                
                if (event == 0)
                {
                    int id = currentItem.selectedIndex;
                    
                    Screen.setLocale(Screen.getLanguages()[id][1]);
                }
                
                break;
            
            case 11:
            case 12:
                
                if (event == 0)
                    idleTimer = 0;
                
                break;
                
            case 13:
            case 14:
                if (MoreGames.activePage == null)
                    break;
                
                // Only use button handling if this item supports more than one option
                if (event == 0 && MoreGames.activeIndex >= 0 && MoreGames.links.length > 1 && 
                    (y >= (Screen.getHeight() - MoreGames.leftArrow.getHeight() >> 1) && y <= (Screen.getHeight() + MoreGames.leftArrow.getHeight()) >> 1))
                {   
                    // The condition above accepts only event 0 taps, on a real page with more than
                    // one link, inside the band of arrow height around the vertical centre; height
                    // 320 and arrow height 20 give y 150 to 170. Near the left edge the tap steps
                    // back and near the right edge it steps forward, and in both cases the page
                    // never sees it.
                    if (x <= MoreGames.leftArrow.getWidth() + 5)
                    {
                        // Go left
                        
                        if (--MoreGames.current < 0)
                        {
                            MoreGames.current = MoreGames.pages.length - 1;
                        }
                        
                        break;
                    }
                    else if (x >= Screen.getWidth() - MoreGames.rightArrow.getWidth() - 5)
                    {
                        // Go right
                        
                        if (++MoreGames.current > MoreGames.pages.length - 1)
                        {
                            MoreGames.current = 0;
                        }
                        
                        break;
                    }
                }
                
                MoreGames.activePage.pointerEvent(x, y, event);
                break;
            
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:

                // Pass this event directly to the link menu
                if (linkMenu.visible && !linkMenu.busy && linkMenu.list != null)
                    linkMenu.list.pointerEvent(x, y, event);

                break;

            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 65550:
            case 65551:

                // Game receives every pointer event first; the handling below only adds cheat
                // input on screen 18.
                Game.pointerEvent(x, y, event);
                
                if (screen == 18)
                {
                    // Taps in the top corners are matched against the cheat sequence
                    if (event == 0 && !cheatDetector.enabled)
                    {
                        int w = Screen.getWidth();
                        int h = Screen.getHeight();
                        int boxW = w / 7;
                        int boxH = h / 5;
                        
                        // cell is 1 in the top-left box, 2 in the top-right box and 0 anywhere
                        // else; each box is a seventh of the width by a fifth of the height. A tap
                        // equal to tapSequence[tapIndex] advances the index, and any other tap
                        // resets it to 0. Enabling happens before the next block, so the tap that
                        // completes the sequence is also mapped to a key there.
                        int cell = 0;
                        
                        if (y < boxH)
                        {
                            if (x < boxW)
                            {
                                cell = 1;
                            }
                            else if (x > w - boxW)
                            {
                                cell = 2;
                            }
                        }
                        
                        if (cell == cheatDetector.tapSequence[cheatDetector.tapIndex])
                        {
                            cheatDetector.tapIndex++;
                            
                            if (cheatDetector.tapIndex == cheatDetector.tapSequence.length)
                            {
                                cheatDetector.tapIndex = 0;

                                if (!cheatDetector.enabled)
                                {
                                    cheatDetector.enable();
                                }
                            }
                        }
                        else
                        {
                            cheatDetector.tapIndex = 0;
                        }
                    }
                    
                    if (cheatDetector.enabled)
                    {
                        // Top-row taps map by seventh-width column: columns 0 to 4 send keys 50,
                        // 56, 51, 55 and 57, column 6 onward sends 35, and column 5 turns cheats
                        // off and sends 0. Taps below the top row, and every non-zero event, send
                        // key 0 with the event. Example: width 240 gives boxW 34, so x 100 falls
                        // in column 2 and sends 51.
                        int key = 0;
                        
                        if (event == 0)
                        {
                            int w = Screen.getWidth();
                            int h = Screen.getHeight();
                            int boxW = w / 7;
                            
                            if (y < h / 5)
                            {
                                if (x < boxW)
                                    key = 50;
                                else if (x < boxW << 1)
                                    key = 56;
                                else if (x < boxW * 3)
                                    key = 51;
                                else if (x < boxW << 2)
                                    key = 55;
                                else if (x < boxW * 5)
                                    key = 57;
                                else if (x >= boxW * 6)
                                    key = 35;
                                else
                                {
                                    // Disables cheats
                                    
                                    Game.disableCheats();
                                    cheatDetector.enabled = false;
                                    
                                    System.out.println("smCheatEnabled: " + cheatDetector.enabled);                                        
                                }
                            }
                        }
                        
                        Game.keyEvent(key, event);
                    }
                }
                
                break;
        }

        if (screen == 29
            || screen == 39
            || screen == 28
            || screen == 27
            || screen == 65552
            || screen == 26
            || screen == 38
            || screen == 30
            || screen == 37)
            Game.pointerEvent(x, y, event);
    }
    
    /**
     * Answers numbered menu conditions. Several cases also navigate or change state as a side
     * effect, so asking one of them can move the menu; 57 gives the combined answer of 51 and 52
     * without navigating.
     */
    public final boolean checkCondition(int condition)
    {
        switch (condition)
        {
            case 40:
                return (selectedLanguage == -1);
                
            case 41:
                return optionAvailable;
                
            case 42:
                return true;
                
            case 43:
                return linkMenu.check(3);
                
            case 44:
                return linkMenu.check(5);
                
            case 45:
                return false;
                
            case 46:
                return Game.showTutorial;
                
            case 47:
            case 48:
                return Game.playerCount > 1;
                
            // Holds once currentPlayer has passed playerCount; otherwise it calls Navigator.back
            // and returns false. With 2 players, currentPlayer 2 goes back and currentPlayer 3
            // returns true.
            case 49:
                boolean allPlayed = Game.currentPlayer > Game.playerCount;
                
                if (!allPlayed)
                {
                    Navigator.back();
                }
                
                return allPlayed;
                
            // A single-player game shows window 15 and returns false.
            case 50:
                boolean multiPlayer = Game.playerCount > 1;
                
                if (!multiPlayer)
                {
                    Navigator.show(15);
                }

                return multiPlayer;
              
            // The regular hint applies only outside bonus mode and the bonus hint (52) only inside
            // it; each shows its window, 11 or 12, when it returns true.
            case 51:
                if (!Game.hintShown && Game.hintAvailable && !Game.bonusMode)
                {
                    Navigator.show(11);
                    return true;
                }
                
                return false;
                
            case 52:
                if (!Game.bonusHintShown && Game.bonusMode)
                {
                    Navigator.show(12);
                    return true;
                }
                
                return false;
                
            case 53:
                return true;
                
            case 54:
                
                if (Game.unlocked)
                {
                    return true;
                }
                else
                {
                    Navigator.show(13);
                    return false;
                }

            // Sets resultPending for mode 2 at stage 11. Condition 56 then uses that flag once,
            // copying the level into nextLevel if it was cleared.
            case 55:
                if (Progress.getMode() == 2 && Progress.getStage() == 11)
                {
                    Progress.resultPending = true;
                    return true;
                }

                return false;

            case 56:
                if (Progress.resultPending)
                {
                    if (Progress.levelCleared)
                        Game.nextLevel = Progress.getLevel();

                    Progress.resultPending = false;
                    return true;
                }

                return false;

            // Same tests as 51 and 52 together, but with no navigation, so it can be asked without
            // showing a window.
            case 57:
                if (!Game.hintShown && Game.hintAvailable && !Game.bonusMode)
                {
                    return true;
                }
                else if (!Game.bonusHintShown && Game.bonusMode)
                {
                    return true;
                }

                return false;

            // Only levels 3 and 6, cleared at stage 11, show windows 19 and 20 and return true.
            // Other cleared levels below 9 end at false.
            case 58:
                if (Progress.levelCleared && Progress.getLevel() < 9 && Progress.getStage() == 11)
                {
                    if (Progress.getLevel() == 3)
                    {
                        Game.nextLevel = Progress.getLevel();
                        Navigator.show(19);
                        return true;
                    }
                    else if (Progress.getLevel() == 6)
                    {
                        Game.nextLevel = Progress.getLevel();
                        Navigator.show(20);
                        return true;
                    }
                }

                return false;

            // The first unlock in state 1 shows window 16 and stops the loop; with none, the
            // result is false.
            case 65559:
                for (int i = 0; i < Unlocks.states.length; i++)
                {
                    if (Unlocks.states[i] == 1)
                    {
                        Navigator.show(16);
                        return true;
                    }
                }

                return false;

                
            default:
                return false;
        }
    }
    
    /**
     * Runs a menu command id; negative ids share cases with positive ones. Most cases return at
     * once. Those that break (4 and -271 without the tutorial, 26, and 39 when the language is
     * unchanged) do nothing more after the switch.
     */
    public final void onCommand(int action)
    {   
        switch (action)
        {
            // Starting a game resets to one player and clears scores and levels, then opens window
            // 7 first while the tutorial flag is set.
            case -271:
            case 4:
                cheatsEnabled = false;
                
                Game.playerCount = 1;
                Game.currentPlayer = 1;
                
                Progress.resetScores();
                Progress.resetLevels();
                                
                if (Game.showTutorial)
                {
                    Navigator.show(7);
                    return;
                }
                break;
                
            // Sets soundOn and writes it to the record; the volume is untouched, since only
            // setSound changes it.
            case -270:
            case 3:
                soundOn = true;
                saveSettings();
                return;
                
            case -268:
                Game.showMessage(Screen.getText(-2), false);
                return;
                
            case -265:
            case 19:
            case 20:
            case 37:
            case 38:
                Game.restart();
                return;
                
            case -264:
            case 25:
                Game.resume();
                return;
                
            case -263:
            case 21:
            case 33:
                Game.quit();
                return;
                
            case -262:
            case 24:
                if (Progress.levelCleared)
                    Game.nextLevel = Progress.getLevel();
                
                Game.startLevel();
                return;
                
            case -258:
                AppController.instance.quitRequested = true;
                return;
                
            case -257:
                return;
                
            case -256:
                return;

            case 2:
                Game.nextLevel = Progress.getLastLevel();
                return;
                
            case 5:
                cheatsEnabled = true;
                Progress.resetScores();
                Progress.resetLevels();
                return;

            case 6:
                Navigator.show(8);
                return;

            case 9:
                Navigator.show(9);
                Game.nextLevel = Progress.getLevel() - 1;
                return;
                
            case 27:
                Navigator.show(14);
                // Falls through
            case 10:
                // Commands 10 and 27 both set nextLevel to currentLevel; 27 shows window 14 first.
                Game.nextLevel = Game.currentLevel;
                return;
                
            case 11:
                Game.restoreState(Game.getState(), true);
                Game.refresh();
                return;
                
            case 12:
                Game.confirmPending = false;
                return;
                
            case 16:
                Navigator.clear();
                Navigator.show(10);
                return;
                
            case 17:
                return;
                
            // Command 36 reads option 0 and command 18 reads option 1 of the current item's
            // states; a non-zero state turns sound on at full volume. Sound 131073 is then played
            // with 1 as its second argument, unlike the -1 used for screen tracks.
            case 18:
            case 36:
                
                int option = (action == 36 ? 0 : 1);
                setSound(currentItem.optionStates[option] != 0);
                
                Screen.playSound(131073, 1);
                return;
                
            case 23:
            case 32:
                Game.nextPlayer();
                return;
                
            case 26:
                Progress.reset();
                break;
                
            case 28:
                Game.currentPlayer = 1;
                Navigator.back();
                Navigator.show(9);
                return;
                
            case 29:
                Game.playerCount = 2;
                Game.currentPlayer = 1;
                return;
                
            case 30:
                Game.playerCount = 3;
                Game.currentPlayer = 1;
                return;
                
            case 31:
                Game.playerCount = 4;
                Game.currentPlayer = 1;
                return;
                
            case 35:
                Game.showTutorial = false;
                return;
                
            // Applies and saves only when the chosen index differs from Screen.getLanguage();
            // choosing the current language updates the field without saving.
            case 39:
                selectedLanguage = currentItem.selectedIndex;
                
                if (selectedLanguage != Screen.getLanguage())
                {
                    owner.setLanguage(selectedLanguage);
                    saveSettings();
                    return;
                }
                
                break;
                
            case 40:
                Navigator.show(2);
                return;
                
            case 41:
                Navigator.show(3);
                return;
                
            case 42:
                Navigator.show(4);
                return;
                
            case 43:
                Navigator.show(5);
                return;
                
            case 44:
                setSound(true);
                return;
                
            case 45:
                setSound(false);
                return;
                
            // Unlike 39, this always applies the language and saves.
            case 46:
                selectedLanguage = currentItem.selectedIndex;
                owner.setLanguage(selectedLanguage);
                saveSettings();
                return;
        }
    }

    /**
     * Returns an item's text with a few replacements. Item 0 of windows 0 and 65539 takes the link
     * menu's label, items 6 and 10 there return null, item 4 of window 0 uses text 6, and item 0
     * of window 65547 uses text 106 in high-res mode.
     */
    public final String getLabel(int windowId, int resourceId, int itemId)
    {
        if (windowId == 65547 && itemId == 0 && highRes)
        {
            resourceId = 106;
        }

        if (windowId == 65539)
        {
            if (itemId == 0)
            {
                return linkMenu.getLabel();
            }
            else if (itemId == 6)
            {
                return null;
            }
        }
        else if (windowId == 0)
        {
            if (itemId == 0)
            {
                return linkMenu.getLabel();
            }
            else if (itemId == 10)
            {
                return null;
            } 
            else if (itemId == 4)
                resourceId = 6;
        }
        
        return Screen.getText(resourceId);
    }

    /**
     * Item 1 of windows 3 and 4 gets defaultText as its second and third fonts. Item 2 copies the
     * volume into an option state, index 0 on window 2 and index 1 on windows 6 and 65541; volume
     * 0 gives state 0 and any other volume gives 1.
     */
    public final void updateSelection(int windowId, CarouselItem item, int itemId)
    {
        if (itemId == 0)
        {
            return;
        }

        if (itemId == 1)
        {
            switch (windowId)
            {
                case 3:
                    item.setFonts(null, defaultText, defaultText);
                    return;

                case 4:
                    item.setFonts(null, defaultText, defaultText);
                    return;
            }

            return;
        }

        if (itemId == 2)
        {
            int soundState = (Screen.getVolume() == 0 ? 0 : 1);

            switch (windowId)
            {
                case 2:
                    item.optionStates[0] = soundState;
                    break;

                case 6:
                case 65541:
                    item.optionStates[1] = soundState;
                    break;
            }
        }
    }
    
    /**
     * Windows 4 and 5 are blocked when only one language exists, and window 4 opens only while
     * selectedLanguage is -1. Every other screen is allowed.
     */
    public final boolean canNavigate(int screen)
    {
        if (screen == 4 || screen == 5)
        {
            if (screen == 4 && selectedLanguage != -1)
            {
                return false;
            }
                    
            if (Screen.getLanguages().length == 1)
            {
                return false;
            }
        }
        
        return true;
    }
   
    /**
     * Returns true only for these pairs: softKeys 1 with key 0 or 2, softKeys 6 with key 0, and
     * softKeys 7, 8 or 9 with key 2.
     */
    public static boolean isSoftKeyMapping(int key, int softKeys)
    {
        if (softKeys == 1)
        {
            if (key == 0 || key == 2)
            {
                return true;
            }

            return false;
        }

        if (key == 0)
        {
            if (softKeys == 6)
            {
                return true;
            }

            return false;
        }

        if (key == 2)
        {
            if (softKeys == 7   
                || softKeys == 8
                || softKeys == 9)
            {
                return true;
            }

            return false;
        }
        
        return false;
    }
    
    /**
     * Returns a group's step count; groups 0 and 1 also show a window, 21 or 1. Group 0 counts 1
     * while not initialized and 10 while the carousel arrows are missing, stores that in
     * Game.loadSteps, then adds 3. Example: a first start gives 1 + 10 + 3 = 14, and a restart
     * after unloadAssets(0) with arrows already loaded gives 1 + 0 + 3 = 4.
     */
    public final int getLoadSteps(int group)
    {
        int steps = 0;

        switch (group)
        {
            case 0:
                
                steps += (!initialized ? 1 : 0);
                steps += (!ItemCarousel.arrowsLoaded ? 10 : 0);
                Game.loadSteps = steps;
                
                Navigator.show(21);
                
                steps += 3;
                return steps;
            
            case 1:
                Navigator.show(1);
                return 3;
                
            case 2:
            case 5:
            case 11:
            case 13:
                return Game.getLoadSteps(group);
                
            case 3:
                return 4;
            
            case 4:
                return 1;
        }

        return steps;
    }

    /**
     * Runs one numbered action of an asset group; group 0 reports each action to the navigator,
     * and the game groups and group 4 go to Game.
     */
    public final void loadAssets(int id, int action)
    {
        switch (id)
        {
            case 0:
                
                // Any action of group 0 marks the group as initialized.
                initialized = true;
            
                // Actions 0 to 9 are the ten carousel steps that getLoadSteps stops counting once
                // arrowsLoaded is set.
                if (!ItemCarousel.arrowsLoaded)
                    switch (action)
                    {
                        // Action 9 is the last carousel step; it sets arrowsLoaded so later starts
                        // skip the ten sprite loads.
                        case 9:
                            ItemCarousel.arrowsLoaded = true;
                            break;

                        case 0:
                            ItemCarousel.arrowLayout = new Sprite(Resources.load(262222));
                            break;

                        case 1:
                            ItemCarousel.leftArrowImage = new Sprite(Resources.load(262269));
                            break;

                        case 2:
                            ItemCarousel.rightArrowImage = new Sprite(Resources.load(262268));
                            break;

                        case 3:
                            ItemCarousel.bonusLeftArrowImage = new Sprite(Resources.load(262270));
                            break;

                        case 4:
                            ItemCarousel.bonusRightArrowImage = new Sprite(Resources.load(262267));
                            break;

                        case 5:
                            ItemCarousel.leftArrowPressedImage = new Sprite(Resources.load(327750));
                            break;
                            
                        case 6:
                            ItemCarousel.rightArrowPressedImage = new Sprite(Resources.load(327749));
                            break;

                        case 7:
                            ItemCarousel.bonusLeftArrowPressedImage = new Sprite(Resources.load(327751));
                            break;      
                            
                        case 8:
                            ItemCarousel.bonusRightArrowPressedImage = new Sprite(Resources.load(327752));
                            break;
                     }

                // Every step, including those skipped once arrowsLoaded is set, is also reported to
                // the navigator.
                Navigator.loadStep(Game.loadSteps, action);
                return;
                
            case 1:
            case 2:
            case 5:
            case 11:
            case 13:
                
                Game.loadStep(id, action);
                break;
                
            // Action 0 runs linkMenu.check(2), action 1 opens the link menu only if that returned
            // true, and action 2 creates menu and progressBar. Action 1 relies on action 0 having
            // run first.
            case 3:
                if (action == 0)
                {
                    optionAvailable = linkMenu.check(2);
                    return;
                }
                
                if (action == 1)
                {
                    if (optionAvailable)
                    {
                        linkMenu.open();
                        return;
                    }
                    break;
                }
                
                if (action == 2)
                {
                    // menu exists only between this step and unloadAssets(3), and paintScreen(11)
                    // and update(11) need it.
                    menu = new Sprite(327742);
                    progressBar = new Sprite(327704);
                    return;
                }
                break;
                
            case 4:
                
                Game.loadLevel();
                return;
        }
    }
    
    /**
     * Undoes an asset group. Group 0 clears initialized and releases navigator assets, group 3
     * releases menu but keeps progressBar, and group 4 drops background; groups 1, 2, 5, 11 and 13
     * go to Game.unload.
     */
    public final void unloadAssets(int id)
    {   
        switch (id)
        {
            case 0:
                
                initialized = false;
                
                Navigator.releaseAssets();
                                
                return;

            case 1:
            case 2:
            case 5:
            case 11:
            case 13:
                
                Game.unload(id);
                break;
                
            case 3:
                menu.release();
                menu = null;
                return;
            
            case 4:
                background = null;
                return;
        }
    }

    /**
     * On activation it stops sound, resets input and forces the next screen track to restart.
     * loadingHeight becomes the bar height plus 15, plus the overlay height once screen 12 has
     * been entered. At height 320 the bar is max(2560 / 208, 5) = 12, giving 27 without the
     * overlay. Both branches return false.
     */
    public final boolean setActive(boolean active)
    {
        if (active)
        {
            Screen.stopSound();
            Screen.resetInput();
            lastSoundId = -1;

            loadingHeight = (transitioning ? overlay.getHeight() : 0)
                + (Math.max((Screen.getHeight() << 3) / 208, 5)) + 15;
        }
        else
        {
            AppController.instance.onHide();
        }

        return false;
    }
    
    /**
     * Leaving screen 23 saves progress if it is not yet saved, then resets the session. Screens
     * 25, 34, 35, 36 and 65551 release navigator assets, and screen 33 releases only its extras.
     */
    public static void unloadScreen(int screen)
    {
        switch (screen)
        {
            case 23:
                
                if (!Progress.isSaved())
                {
                    Progress.save();
                }

                Game.resetSession();
                return;
                
            case 25:
            case 34:
            case 35:
            case 36:
            case 65551:
                Navigator.releaseAssets();
                break;
                
            case 33:
                Navigator.releaseExtras();
                return;
        }
    }
    
    /**
     * Step counts for windows: 13, 14 and 17 use 100, the navigator-loaded windows use 3 (4 for
     * window 33), and all others 0.
     */
    public static int getWindowSteps(int windowId)
    {
        switch (windowId)
        {
            case 13:
            case 14:
            case 17:
                return 100;

            case 25:
            case 34:
            case 35:
            case 36:
            case 39:
            case 65551:
                return 3;

            case 33:
                return 4;
        }

        return 0;
    }
    
    /**
     * Runs one load step for a window. Windows 13 and 14 do all their work on item 1: they read
     * the game table, load texts, build the link list and initialise MoreGames.
     */
    public final void onLoad(int windowId, int itemId)
    {
        switch (windowId)
        {
            case 13:
            case 14:
                
                if (itemId == 1)
                {
                    // The resource is a count byte followed by four ints for each game, read game
                    // by game into gameData[field][game]. With a count of 2 the stream holds 1 + 2
                    // × 4 × 4 = 33 bytes.
                    byte[] data = Screen.getResource(131077);

                    ByteArrayInputStream bis = new ByteArrayInputStream(data);

                    DataInputStream dis = new DataInputStream(bis);

                    try
                    {
                        byte total = dis.readByte();

                        MoreGames.gameData = new int[4][total];

                        for (int g = 0; g < total; g++)
                            for (int i = 0; i < 4; i++)
                                MoreGames.gameData[i][g] = dis.readInt();

                        dis.close();
                        bis.close();
                    }
                    catch (IOException e)
                    {

                    }
                    
                    Screen.loadTexts(34, 0x8a, 0);
                    
                    // Read the links from the delimited property
                    String linkProperty = Screen.getProperty(5);
                    String[] linkList;

                    if (linkProperty != null)
                    {
                        // The first loop counts segments, one for each text before a "!.!" and one
                        // after the last. "a!.!b" gives 2, a trailing "!.!" adds no empty segment
                        // because the loop stops at the end of the string, and an empty property
                        // gives 0.
                        int l = 0;
                        int i = 0;
                        
                        // Read the number of links
                        while (i < linkProperty.length())
                        {
                            l++;

                            int pos;

                            if ((pos = linkProperty.indexOf("!.!", i)) == -1)
                                break;

                            i = pos + "!.!".length();
                        }

                        String[] links = new String[l];

                        i = 0;

                        // For every link append the missing aid, clk, car and lng parameters
                        String language = Screen.getText(139);

                        for (l = 0; l < links.length; l++)
                        {
                            // Each pass takes the text up to the next delimiter, or to the end of
                            // the string. Empty segments become "nolink", "none" becomes null and
                            // "nolink" is kept; any other segment is treated as a URL and extended
                            // below.
                            int pos = linkProperty.indexOf("!.!", i);

                            if (pos == -1)
                                pos = linkProperty.length();

                            if (i < pos)
                            {
                                String url = linkProperty.substring(i, pos);

                                if ("none".equals(url))
                                {
                                    links[l] = null;
                                }
                                else if ("nolink".equals(url))
                                {
                                    links[l] = "nolink";
                                }
                                else
                                {
                                    // If there is no aid in string then append default aid
                                    if (url.indexOf("aid=") == -1)
                                    {
                                        url += "&aid=APP_ID";
                                    }

                                    if (url.indexOf("clk=") == -1)
                                    {
                                        url += "&clk=0";
                                    }

                                    // If there is no car in string then append default car
                                    if (url.indexOf("car=") == -1)
                                    {
                                        // The car value comes from property 2, and the lng value
                                        // from text 139, which is read once before the loop.
                                        url += "&car=" + Screen.getProperty(2);
                                    }

                                    if (url.indexOf("lng") == -1)
                                    {
                                        url += "&lng=" + language;
                                    }

                                    links[l] = url;
                                }
                            }
                            else
                            {
                                links[l] = "nolink";
                            }


                            // Links overridden by application properties
                            // An application property named with the segment index replaces the
                            // parsed link. Empty values are ignored, and "none" or a value equal
                            // to property 25 yields null.
                            String override = Screen.getAppProperty("DCHOC-GMG-" + l);

                            if (override != null && !override.equals(""))
                            {
                                override = override.trim();

                                if (override.equals("none") || override.equals(Screen.getProperty(25)))
                                {
                                    override = null;
                                }

                                links[l] = override;
                            }


                            // i moves past this delimiter; after the last segment it points beyond
                            // the string, but the segment count stops the loop first.
                            i = pos + "!.!".length();
                        }

                        linkList = links;
                    }
                    else
                    {
                        // Without property 5 the list is the single literal string "none", not the
                        // null that a parsed "none" becomes.
                        linkList = new String[]{"none"};
                    }

                    // The gameData rows are passed in the order 1, 3, 0, 2 rather than the stored
                    // order, together with text group 34 and the value 5.
                    MoreGames.init(
                                MoreGames.gameData[1],
                                MoreGames.gameData[3],
                                MoreGames.gameData[0],
                                MoreGames.gameData[2],
                                linkList,
                                34,
                                5);

                    break;
                }
                
                break;
                
            // Item 1 of window 17 runs check(4) and opens the link menu; update(17) then waits for
            // the menu to report a result.
            case 17:
                
                if (itemId == 1)
                {
                    linkMenu.check(4);
                    linkMenu.open();
                    break;
                }
                
                break;
                
            // These windows pass the item id to Navigator.loadStep with offset 0, while window 33
            // uses loadPage.
            case 25:
            case 34:
            case 35:
            case 36:
            case 39:
            case 65551:
                Navigator.loadStep(0, itemId);
                
                break;
            
            case 33:
                
                Navigator.loadPage(itemId);
                break;
        }
    }

    /**
     * Applies and saves either full volume or 0; soundOn and the settings record are left
     * unchanged.
     */
    private static void setSound(boolean state)
    {
        int soundState = (state ? Screen.MAX_VOLUME : 0);

        Screen.setVolume(soundState);
        Screen.saveVolume(soundState);
    }
    
    /**
     * Bytes 1 and 2 stay 0; the record is written under "settings" with 1 as the last argument.
     */
    private void saveSettings()
    {
        byte[] data = new byte[4];

        // Java bytes are signed, so a selectedLanguage of -1 (no language chosen) is stored as -1
        // and reads back as -1.
        data[0] = (byte) selectedLanguage;
        data[3] = (byte) (soundOn ? 0x1 : 0x0);

        Screen.saveRecord("settings", data, 1);
    }
    
    public final void armSkipUpdate()
    {
        skipNextUpdate = true;
    }
    
    /**
     * Decides whether setOption and setMultiOption fill an item; any window or item not listed is
     * enabled. On windows 0 and 65539 the link items exclude each other: with links, soundOn
     * selects item 6 (window 0) or item 4 (window 65539), otherwise item 1 is used; without links
     * neither appears.
     */
    private boolean isEnabled(int window, int itemId)
    {
        switch (window)
        {
            case 0:
                if (itemId == 7)
                    return false;

                if (itemId == 1)
                {
                    if (hasLinks && !soundOn) 
                        return true;
                    
                    return false;
                }
                
                if (itemId == 6)
                {
                    if (hasLinks && soundOn)
                        return true;

                    return false;
                }
                
                if (itemId == 3)
                {
                    return true;
                }
                
                if (itemId == 4)
                {
                    return true;
                }
                
                // Item 0 appears only when the link menu has a label, which getLabel then returns
                // for it.
                if (itemId == 0)
                {
                    if (linkMenu.getLabel() != null)
                        return true;

                    return false;
                }
                
                if (itemId == 10)
                    return false;

                break;
                
            case 1:
                if (itemId == 2)
                    return false;

                if (itemId == 3)
                    return true;

                break;
                
            case 2:
                
                if (itemId == 0)
                    return true;
                
                if (itemId == 1)
                    return false;
                
                if (itemId == 2)
                    return false;
                
                if (itemId == 3)
                {
                    // The language item of window 2 needs more than one language.
                    if (Screen.getLanguages().length > 1)
                        return true;
                    
                    return false;
                }
                
                break;
                
            case 6:
            case 65541:
                
                if (itemId == 0)
                    return true;
                
                if (itemId == 1)
                    return true;
                
                if (itemId == 2)
                    return false;
                
                if (itemId == 3)
                    return false;
                
                if (itemId == 4)
                {
                    // Item 4 of windows 6 and 65541 appears only in single-player games.
                    if (Game.playerCount == 1)
                        return true;
                    
                    return false;
                }
                
                break;
                
            case 65539:
                if (itemId == 5)
                    return false;
                
                if (itemId == 1)
                {
                    if (hasLinks && !soundOn) 
                        return true;
                    
                    return false;
                }
                
               if (itemId == 4)
                {
                    if (hasLinks && soundOn)
                        return true;

                    return false;
                }
                
               if (itemId == 3)
                {
                    return true;
                }
               
                if (itemId == 0)
                {
                    if (linkMenu.getLabel() != null)
                        return true;

                    return false;
                }
                if (itemId == 6)
                    return false;
                break;
                
            case 65540:
                
                if (itemId == 0)
                    return true;
                
                break;
        }

        return true;
    }
    
    /**
     * A sprite replaces the text, since label is passed only when sprite is null. hasTitleSprite
     * is OR-ed, so once set it stays set even when a later call passes no sprite.
     */
    public final  void setText(CarouselItem item, String label, Sprite sprite, int alignment)
    {
        String value = (sprite == null ? label : null);
        
        item.setTitle(value, null, alignment);
        item.hasTitleSprite |= sprite!=null;
        item.titleSprite = sprite;
    }
    
    /**
     * Windows 4 and 5 get one option per language, named from column 0, with 46 or 39 as the
     * option argument; these match the language commands 46 and 39 in onCommand. setup uses the
     * original alignment before the variable is reused. Window 65538 is set up by Game, and every
     * other type gets a plain setup.
     */
    public final  void setItem(int type, CarouselItem carousel, int entries, int count, int alignment)
    {
        switch (type)
        {
            case 4:
            case 5:
                
                String[][] values = Screen.getLanguages();

                carousel.setup(entries, values.length, alignment);
                
                alignment = (type == 4 ? 46 : 39);

                for (int i = 0; i < values.length; i++)
                {
                    carousel.setOption(i, 0, values[i][0], null, alignment);
                }
                
                return;

            case 65538:
                
                Game.setupMenu(carousel, entries, alignment);
                return;
        }
        
        carousel.setup(entries, count, alignment);
    }
    
    /**
     * Item 0 of window 32 gets the current player number formatted into its text. Enabled items
     * use the sprite form when image is given. For windows 0 and 65539, item 1 also gets the pair
     * 1900, 100 in optionExtras, allocated with optionCount rows on first use, whether or not the
     * item was enabled.
     */
    public final  void setOption(int type, CarouselItem item, int index, int imageId,
        String param, Sprite image, Image[] focusImage, int focusId)
    {   
        if (type == 32 && index == 0)
        {
            param = Screen.format(param, new String[]{"" + Game.currentPlayer});
        }
        
        if (isEnabled(type, index))
        {
            if (image != null)
            {
                item.setSpriteOption(index, imageId, param, image, focusId);
            }
            else
            {
                item.setOption(index, imageId, param, focusImage, focusId);
            }
        }
        
        if (type == 65539 || type == 0)
        {
            if (index != 1)
                return;

            int[] shareCosts = new int[]
            {
                1900, 100
            };
   
            if (item.optionExtras == null)
                item.optionExtras = new int[item.optionCount][];

            item.optionExtras[index] = shareCosts;
        }
    }    
    
    /**
     * With a sprite or a background sprite, the option is set up without image arrays, the sprites
     * are attached afterwards and the width grows to at least the background width. Otherwise the
     * image arrays are passed straight to the item.
     */
    public final  void setMultiOption(int type, CarouselItem item, int index, String param,
        Sprite image, Image[] focusImage, String[] highlighted, Sprite backgroundImage,
        Image[] backgroundFrames, int alignment)
    {
        if (isEnabled(type, index))
        {
            if (image != null || backgroundImage != null)
            {
                item.setMultiOption(index, param, null, highlighted, null, alignment);
                
                item.optionWidths[index] = Math.max(item.optionWidths[index],
                    (backgroundImage != null ? backgroundImage.getWidth() : 0));

                item.optionSprites[index] = image;
                item.valueSprites[index] = backgroundImage;
            }
            else
            {
                item.setMultiOption(index, param, focusImage, highlighted, backgroundFrames, alignment);
            }
        }
    }
    
    /**
     * Follows the same rule as setText: an icon, when present, replaces the text.
     */
    public static void setLabel(CarouselItem carousel, String param, Image labelIcon,
        int alignment)
    {
        String labelText = (labelIcon == null ? param : null);
        
        carousel.setTitle(labelText, labelIcon, alignment);
    }

    public static void setMode(CarouselItem carousel, int mode)
    {
        carousel.setMode(mode);
    }
    
    /**
     * Window 32 ignores value 5 once the current player is past the first; every other value is
     * stored at index.
     */
    public final void setValue(int windowId, CarouselItem item, int value, int index)
    {   
        if (windowId == 32 && Game.currentPlayer > 1)
        {
            if (value == 5)
                return;
        }

        item.values[index] = value;
    }
        
    /**
     * Sizes the carousel. Modes 4 and 5 are measured with unlimited height and get a box fitted to
     * their content, centred on the screen.
     */
    public final void layoutScreen(CarouselItem carousel)
    {
        int width = Screen.getWidth();
        int height = Screen.getHeight();

        int dx = 0;
        int dy = 0;
        
        if (carousel.mode == 4
            || carousel.mode == 5)
        {
            carousel.measure(width, Integer.MAX_VALUE, true);

            int screenLeftMargin = (!carousel.noTitle ? Math.max(0, carousel.titleWidth
                + carousel.titlePadding) : 0);
            int screenRightMargin = 0;

            // layoutData holds four ints per option, and the largest third entry becomes the right
            // margin. Width is then the larger of the title margin and the content width less the
            // unused part of the column, plus 8 with a border. Example: contentWidth 200,
            // columnWidth 120 and largest entry 90 give 200 - 30 = 170, unless the title margin is
            // larger.
            for (int i = 0; i < carousel.optionCount; i++)
            {
                screenRightMargin = Math.max(screenRightMargin,
                    carousel.layoutData[(i << 2) + 2]);
            }

            width = Math.max(screenLeftMargin, carousel.contentWidth
                - (carousel.columnWidth - screenRightMargin));

            if (carousel.hasBorder)
                width += 8;

            height = carousel.measureHeight(width, height);

            // Centred; as for the cheat box in keyEvent, this is (screen - size) / 2. Other modes
            // keep the full screen at 0, 0.
            dx = Screen.getWidth() - width >> 1;
            dy = Screen.getHeight() - height >> 1;
        }

        carousel.setBounds(dx, dy, width, height);
    }
    
    /**
     * Windows 3, 4, 11, 12 and 29 return false; all others return true.
     */
    public static boolean isSelectable(int windowId)
    {
        switch (windowId)
        {
            case 3:
            case 4:
            case 11:
            case 12:
            case 29:
                return false;
        }
        
        return true;
    }
    
    /**
     * The cheat message is drawn over the carousel only on windows 0 and 65539, where the key
     * sequence is entered.
     */
    public final void paintOverlay(int windowId, Graphics g, CarouselItem carousel)
    {
        carousel.paint(g);
        
        if (windowId == 0 || windowId == 65539)
        {
            if (cheatDetector.message != null)
                cheatDetector.message.paint(g);
        }
    }
    
    /**
     * Draws a gradient between the two colours in Theme row Game.currentLevel, so currentLevel
     * must be a valid row index.
     */
    private static void paintBackground(Graphics g)
    {
        CarouselItem.fillGradient(g, 0, 0, Screen.getWidth(), Screen.getHeight(),
            Theme.colors[Game.currentLevel][0], Theme.colors[Game.currentLevel][1], 2);
    }
    
    /**
     * Draws the loading screen for progress 0 to 100, using the progressBar frames when loaded and
     * a plain outlined bar otherwise.
     */
    public final void paintProgress(Graphics g, int progress)
    {    
        int width = Screen.getWidth();
        int height = Screen.getHeight();
        
        int barHeight = Math.max((Screen.getHeight() << 3) / 208, 5);
        // barY centres loadingHeight and adds 5; only the fallback bar uses it.
        int barY = ((Screen.getHeight() - loadingHeight) >> 1) + 5;
        
        // Clear the background
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        
        if (progressBar != null)
        {
            int baseTop = progressBar.getHeight();
            // progress + 1 means 99 fills the whole sprite; baseTop 50 at progress 49 gives 25.
            int fillHeight = (baseTop * (progress + 1)) / 100;
            
            // y centres the sprite vertically. currentBase is y + baseTop, or 0 when the sprite is
            // taller than the screen and y is negative.
            int y = (height - baseTop) >> 1;
            
            int currentBase = (y >= 0 ? y + baseTop : 0);
            
            progressBar.setFrame(0);
            progressBar.paint(g, width >> 1, currentBase);
            
            // Draw the filled frame only over the loaded part
            g.setClip(0, y + baseTop - fillHeight, width, fillHeight);
                progressBar.setFrame(1);
                progressBar.paint(g, width >> 1, currentBase);
            // Restoring the full clip keeps later drawing from being cut to the filled band.
            g.setClip(0, 0, width, height);
        }
        else
        {
            // The fallback bar is half the screen wide, centred, with a 2-pixel inset. At width
            // 240 and progress 50 the fill is (120 - 4) × 50 / 100 = 58 pixels.
            int barWidth = width >> 1;
            int barX = width - barWidth >> 1;
        
            int loadingWidth = (((barWidth - 4) * progress / 100));
            
            g.setColor(0x0);
            g.drawRect(barX, barY, barWidth - 1, barHeight - 1);

            // Fill the bar with the visual loading representation
            g.setColor(0xcc6600);
            g.fillRect((barX + 2), (barY + 2), loadingWidth,
                barHeight - 4);
        }
    }
}
