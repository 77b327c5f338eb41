/*
 * Runs a horizontally scrolling, wrap-around strip of CarouselItems, keeping one item centred and
 * selected; key or pointer presses drive it and it advances once per frame. A press goes through
 * moveLeft or moveRight, which either start a one-item step (startMove) or redirect a step already
 * under way (retarget). Holding past holdDelay switches update into constant-speed fast scrolling,
 * and a release calls snapTarget to settle on a slot. update moves the shared offset toward
 * targetOffset through scrollStep, wraps offset by totalWidth when it runs past either end, and
 * rederives selectedIndex from offset every frame. paint and paintArrows only read this state.
 * setStep must follow init, because it reads itemCount and update divides by step + gap.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemCarousel {
    /**
     * Speeds in pixels per second, since update and scrollStep multiply them by a frame time in
     * milliseconds and divide by 1000. speed holds whichever of the two is active.
     */
    private int normalSpeed = 0;
    private int fastSpeed = 0;
    private int speed;
    private int arrowMargin;
    int arrowOffsetY;
    /**
     * Offset the current move heads for. scrollStep ends the move once the next frame's step would
     * reach or pass it, and update then copies it into offset.
     */
    private int targetOffset = -1;
    /**
     * Vertical item row, used only as the second axis of scrollStep's distance estimate.
     * startMove, snapTarget and jumpTo set it to the same centred row that paint uses.
     */
    private int targetY = -1;
    private boolean started;
    private boolean finished;
    private int gap;
    private boolean showArrows;
    /**
     * Arrow placement: 0 and 1 place arrows from rectangles of arrowLayout, while 2 centres them
     * vertically at arrowMargin from each screen edge. init always sets 2.
     */
    private int layoutMode;
    /**
     * Spacing between item centres in paint. step + gap is the slot width used by all offset
     * arithmetic, so it must be nonzero before update runs.
     */
    private int step;
    int marginX;
    int marginY;
    int itemOffsetY;
    private int startOffset = 0;
    /**
     * Offset at which the latest half or whole step was counted. update compares offset against it
     * to notice each crossing, and shifts it together with offset when the strip wraps.
     */
    private int anchor = 0;
    /**
     * Horizontal scroll position: 0 centres item 1, and each further item lies one slot (step +
     * gap) more negative. A value above 0 or below endOffset means the strip is part way through
     * wrapping between the last and first items.
     */
    int offset = 0;
    private int itemWidth;
    private int firstItemWidth;
    private int lastItemWidth;
    private int itemHeight;
    public int itemCount;
    /**
     * Selected index when the current step began. scrollStep and retarget use it to recognise
     * moves that wrap between the two ends.
     */
    private int fromIndex;
    /**
     * 1-based selection, rederived from offset at the end of every update call.
     */
    int selectedIndex;
    /**
     * Selection seen by the previous update; a difference sets indexChanged.
     */
    private int lastIndex;
    private boolean leftPressed;
    private boolean rightPressed;
    boolean moving;
    /**
     * 0 idle, 1 single step, 2 held scrolling (fast while fastScrolling, otherwise settling after
     * a release), 3 a jump started by jumpTo.
     */
    int state = 0;
    private boolean leftHeld;
    private boolean rightHeld;
    /**
     * Every press clears both flags, so further presses are ignored until update sees that neither
     * direction is held and re-enables them.
     */
    private boolean leftEnabled;
    private boolean rightEnabled;
    /**
     * 0 none, 1 left (offset grows, selection falls), 2 right (offset shrinks, selection rises).
     * It stays set after a move ends; only reset() clears it.
     */
    private int direction = 0;
    /**
     * Milliseconds a press must be held before fast scrolling can start. The selection must also
     * have changed at least once.
     */
    int holdDelay = 250;
    private int holdTimer;
    private boolean allowHold;
    private boolean holding;
    private boolean fastScrolling;
    /**
     * Set by update whenever the selection differs from the previous frame. Each new move clears
     * it so hold escalation waits for a real change.
     */
    private boolean indexChanged;
    /**
     * Offset of the last item, offsetOf(itemCount), computed in setStep.
     */
    private int endOffset;
    /**
     * Width of one full loop of slots. Adding or subtracting it moves offset to the equivalent
     * place on the other side of the wrap.
     */
    private int totalWidth;
    private CarouselItem[] items;
    private CarouselItem[] spareItems;
    /**
     * Screen position at which paint last drew each item, indexed like items. Items that were
     * culled keep older values.
     */
    private int[] xPositions;
    private int[] yPositions;
    private int[] previousX;
    private int[] previousY;
    /**
     * Shared template sprites, loaded elsewhere. init gives each carousel its own copies, so these
     * must be set before init runs with showArrows.
     */
    static Sprite arrowLayout;
    static Sprite leftArrowImage;
    static Sprite rightArrowImage;
    static Sprite bonusLeftArrowImage;
    static Sprite bonusRightArrowImage;
    static Sprite leftArrowPressedImage;
    static Sprite rightArrowPressedImage;
    static Sprite bonusLeftArrowPressedImage;
    static Sprite bonusRightArrowPressedImage;
    Sprite leftArrow;
    private Sprite rightArrow;
    private Sprite leftArrowPressed;
    private Sprite rightArrowPressed;
    static boolean paused;
    static boolean arrowsLoaded;
    /**
     * True from the start of a step until offset has gone half a step past anchor. moveLeft,
     * moveRight and retarget use it to tell that the selection has not yet moved on.
     */
    private boolean halfStepPending;
    private int jumpTimer;
    /**
     * Number of easing bands in scrollStep: 15 for steps, 16 after a release and 30 for jumps.
     */
    private int easeSteps;
    /**
     * 0-based destination of a wrapping jump, or -1 when there is none. It is static, so every
     * carousel shares it.
     */
    private static int jumpIndex;

    /**
     * Keeps the given items (dispose releases them) and starts centred on item 1 at offset 0. At
     * least two items are needed, since sizes are read from items[1], and normalTransition must be
     * nonzero because fastSpeed divides by it. Example with a 240 px screen, normalTransition 300
     * and normalTo 600: normalSpeed = max(240, 300) = 300 and fastSpeed = max(240 * 600 / 300,
     * 600) = 600. step, endOffset and totalWidth are not computed here, so setStep has to follow.
     */
    public final void init(CarouselItem[] items, boolean allowSingleMove, boolean showArrows, boolean isBonus, int arrowOffset, int normalTransition, int normalTo, int bonusTo) {
        this.items = items;
        spareItems = null;
        if (this.items != null) {
            xPositions = new int[this.items.length];
            yPositions = new int[this.items.length];
        }
        itemCount = this.items.length;
        // paint centres every middle item using items[1]'s width, and every item using its height.
        // Only the first and last items use their own widths.
        itemWidth = this.items[1].width;
        firstItemWidth = this.items[0].width;
        lastItemWidth = this.items[itemCount - 1].width;
        itemHeight = this.items[1].height;
        offset = 0;
        targetOffset = offset;
        targetY = 0;
        selectedIndex = 1;
        fromIndex = selectedIndex;
        lastIndex = selectedIndex;
        started = false;
        allowHold = allowSingleMove;
        finished = false;
        gap = 0;
        leftHeld = false;
        rightHeld = false;
        leftEnabled = true;
        rightEnabled = true;
        // reset runs before normalSpeed is computed, so the speed it sets is overwritten just
        // below.
        reset();
        normalSpeed = Math.max(Screen.getWidth(), normalTransition);
        fastSpeed = Math.max(Screen.getWidth() * normalTo / normalTransition, normalTo);
        speed = normalSpeed;
        this.showArrows = showArrows;
        layoutMode = 2;
        if (showArrows) {
            if (isBonus) {
                // Each copy carries its own frame and animation state; dispose releases these
                // copies.
                leftArrow = bonusLeftArrowImage.copy();
                rightArrow = bonusRightArrowImage.copy();
                leftArrowPressed = bonusLeftArrowPressedImage.copy();
                rightArrowPressed = bonusRightArrowPressedImage.copy();
            } else {
                leftArrow = leftArrowImage.copy();
                rightArrow = rightArrowImage.copy();
                leftArrowPressed = leftArrowPressedImage.copy();
                rightArrowPressed = rightArrowPressedImage.copy();
            }
            if (leftArrow != null) {
                leftArrow.setFrame(0);
                leftArrow.setAnimation(0);
            }
            if (rightArrow != null) {
                rightArrow.setFrame(0);
                rightArrow.setAnimation(0);
            }
            // Inset of the layout 2 arrows from the screen edges, used by both drawing and hit
            // tests.
            arrowMargin = 4 + arrowOffset;
            arrowOffsetY = 0;
        }
    }

    /**
     * Releases each item and this carousel's arrow copies and drops the position arrays; the
     * shared static sprites stay loaded. Afterwards items is null, so update and paint skip the
     * strip until init runs again.
     */
    public final void dispose() {
        if (items != null) {
            for (int index = 0; index < items.length; index++) {
                items[index].release();
            }
            items = null;
        }
        xPositions = null;
        yPositions = null;
        previousX = null;
        previousY = null;
        if (leftArrow != null) {
            leftArrow.release();
            leftArrow = null;
        }
        if (rightArrow != null) {
            rightArrow.release();
            rightArrow = null;
        }
        if (leftArrowPressed != null) {
            leftArrowPressed.release();
            leftArrowPressed = null;
        }
        if (rightArrowPressed != null) {
            rightArrowPressed.release();
            rightArrowPressed = null;
        }
    }

    /**
     * Cancels any move or hold and returns to idle at normal speed. Offset, targets and selection
     * stay where they are.
     */
    public final void reset() {
        moving = false;
        holding = false;
        fastScrolling = false;
        speed = normalSpeed;
        state = 0;
        direction = 0;
    }

    /**
     * keyState 0 is a press and 1 a release. Screen.mapKey action 52 steers left and 54 steers
     * right.
     */
    public final void handleKey(int keyCode, int keyState) {
        int action = Screen.mapKey(keyCode);
        if (keyState == 0) {
            switch (action) {
                case 52:
                    moveLeft();
                    // Clearing both enabled flags ignores any further press until update sees both
                    // directions released.
                    leftHeld = true;
                    leftEnabled = false;
                    rightEnabled = false;
                    return;
                case 54:
                    moveRight();
                    rightHeld = true;
                    leftEnabled = false;
                    rightEnabled = false;
                    break;
                default:
                    break;
            }
            return;
        }
        if (keyState == 1) {
            switch (action) {
                case 52:
                    leftPressed = false;
                    leftHeld = false;
                    holding = false;
                    // A release in held-scroll state in the same direction ends fast scrolling and
                    // lets snapTarget pick the slot to settle on. A release during a single step
                    // changes nothing, so the step runs to its end.
                    if (state == 2 && direction == 1) {
                        fastScrolling = false;
                        snapTarget();
                        return;
                    }
                    break;
                case 54:
                    rightPressed = false;
                    rightHeld = false;
                    holding = false;
                    if (state == 2 && direction == 2) {
                        fastScrolling = false;
                        snapTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pointer counterpart of handleKey: event 0 presses the arrow that was hit, and 1 releases
     * whichever direction is active.
     */
    public final void handleArrows(int event, boolean onLeftArrow, boolean onRightArrow) {
        if (event == 0) {
            if (onLeftArrow) {
                moveLeft();
                leftHeld = true;
                leftEnabled = false;
                rightEnabled = false;
                return;
            }
            if (onRightArrow) {
                moveRight();
                rightHeld = true;
                leftEnabled = false;
                rightEnabled = false;
                return;
            }
        } else if (event == 1) {
            // The release is charged to whichever direction is moving, not to the arrow under the
            // pointer.
            if (direction == 1) {
                leftPressed = false;
                leftHeld = false;
            } else if (direction == 2) {
                rightPressed = false;
                rightHeld = false;
            }
            holding = false;
            // Unlike handleKey, any release in held-scroll state snaps, whatever its direction.
            if (state == 2) {
                fastScrolling = false;
                snapTarget();
            }
        }
    }

    /**
     * Starts or extends a leftward move. It is allowed while idle, during a single step, or while
     * settling after a release, but not during fast scrolling. A press at item 1 does nothing, and
     * during a step it also does nothing at selection 2 before the half step is passed. While
     * already moving, the press takes effect only if retarget can redirect the step. A fresh move
     * lets startMove recompute the selection from offset.
     */
    private void moveLeft() {
        if ((state == 0 || state == 1 || (state == 2 && !fastScrolling)) && leftEnabled) {
            boolean isValid = true;
            if (state == 0 && selectedIndex == 1) {
                isValid = false;
            }
            if (state == 1 && (selectedIndex == 1 || (selectedIndex == 2 && halfStepPending))) {
                isValid = false;
            }
            if (isValid) {
                leftPressed = true;
                if (moving) {
                    if (retarget(1)) {
                        state = 1;
                        direction = 1;
                        moving = true;
                        // With allowHold, keeping the press down for holdDelay ms can escalate
                        // into fast scrolling. indexChanged is cleared so the escalation waits for
                        // the next selection change.
                        if (allowHold) {
                            holding = true;
                            holdTimer = holdDelay;
                        }
                        indexChanged = false;
                        return;
                    }
                } else {
                    state = 1;
                    direction = 1;
                    startMove(true);
                    moving = true;
                    if (allowHold) {
                        holding = true;
                        holdTimer = holdDelay;
                    }
                    indexChanged = false;
                }
            }
        }
    }

    /**
     * Mirror of moveLeft: blocked at the last item, or at itemCount - 1 before the half step is
     * passed.
     */
    private void moveRight() {
        if ((state == 0 || state == 1 || (state == 2 && !fastScrolling)) && rightEnabled) {
            boolean isValid = true;
            if (state == 0 && selectedIndex == itemCount) {
                isValid = false;
            }
            if (state == 1 && (selectedIndex == itemCount || (selectedIndex == itemCount - 1 && halfStepPending))) {
                isValid = false;
            }
            if (isValid) {
                rightPressed = true;
                if (moving) {
                    if (retarget(2)) {
                        indexChanged = false;
                        state = 1;
                        direction = 2;
                        moving = true;
                        if (allowHold) {
                            holding = true;
                            holdTimer = holdDelay;
                            return;
                        }
                    }
                } else {
                    indexChanged = false;
                    state = 1;
                    direction = 2;
                    startMove(true);
                    moving = true;
                    if (allowHold) {
                        holding = true;
                        holdTimer = holdDelay;
                    }
                }
            }
        }
    }

    /**
     * Derives the end offset and loop width from step. For example, 5 items with step 100 and gap
     * 0 give endOffset -400 and totalWidth 500.
     */
    public final void setStep(int step) {
        this.step = step;
        endOffset = offsetOf(itemCount);
        totalWidth = itemCount * (this.step + gap);
    }

    /**
     * Hit test for the left arrow, which only answers true while selectedIndex > 1. In layout 2
     * the box is the arrow sprite, centred vertically at arrowMargin from the left edge. Layouts 0
     * and 1 use rectangle 0 of arrowLayout; layout 1 starts the box where a bottom-aligned
     * sprite's top would be.
     */
    public final boolean isOnLeftArrow(int pointerX, int pointerY) {
        Rect arrowRect = null;
        switch (layoutMode) {
            case 0:
                arrowRect = arrowLayout.getRect(0);
                break;
            case 1:
                arrowRect = arrowLayout.getRect(0);
                break;
            default:
                break;
        }
        boolean pointerOn = false;
        int arrowX = 0;
        int arrowY = 0;
        int arrowW = 0;
        int arrowH = 0;
        if (arrowRect != null) {
            arrowX = arrowRect.x;
            arrowY = arrowRect.y;
            arrowW = arrowRect.width;
            arrowH = arrowRect.height;
        }
        if (selectedIndex > 1) {
            switch (layoutMode) {
                case 0:
                    pointerOn = inRect(pointerX, pointerY, arrowX, arrowY, arrowW, arrowH);
                    break;
                case 1:
                    pointerOn = inRect(pointerX, pointerY, arrowX, arrowY + arrowH - leftArrow.getHeight(), arrowW, arrowH);
                    break;
                case 2:
                    pointerOn = inRect(pointerX, pointerY, arrowMargin, (Screen.getHeight() >> 1) - (leftArrow.getHeight() >> 1) + arrowOffsetY, leftArrow.getWidth(), leftArrow.getHeight());
                    break;
                default:
                    break;
            }
        }
        return pointerOn;
    }

    /**
     * Mirror for the right arrow, which only answers true while selectedIndex < itemCount. Layouts
     * 0 and 1 read rectangles 1 and 3 of arrowLayout and start the box one sprite width in from
     * the rectangle's right edge.
     */
    public final boolean isOnRightArrow(int pointerX, int pointerY) {
        Rect arrowRect = null;
        switch (layoutMode) {
            case 0:
                arrowRect = arrowLayout.getRect(1);
                break;
            case 1:
                arrowRect = arrowLayout.getRect(3);
                break;
            default:
                break;
        }
        boolean pointerOn = false;
        int arrowX = 0;
        int arrowY = 0;
        int arrowW = 0;
        int arrowH = 0;
        if (arrowRect != null) {
            arrowX = arrowRect.x;
            arrowY = arrowRect.y;
            arrowW = arrowRect.width;
            arrowH = arrowRect.height;
        }
        if (selectedIndex < itemCount) {
            switch (layoutMode) {
                case 0:
                    pointerOn = inRect(pointerX, pointerY, arrowX + arrowW - rightArrow.getWidth(), arrowY, arrowW, arrowH);
                    break;
                case 1:
                    pointerOn = inRect(pointerX, pointerY, arrowX + arrowW - rightArrow.getWidth(), arrowY + arrowH - rightArrow.getHeight(), arrowW, arrowH);
                    break;
                case 2:
                    pointerOn = inRect(pointerX, pointerY, Screen.getWidth() - rightArrow.getWidth() - arrowMargin, (Screen.getHeight() >> 1) - (rightArrow.getHeight() >> 1) + arrowOffsetY, rightArrow.getWidth(), rightArrow.getHeight());
                    break;
                default:
                    break;
            }
        }
        return pointerOn;
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not. A
     * 10-wide box at x 5 holds x 5 to 14.
     */
    public static boolean inRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        if (x >= rectX && y >= rectY && x < rectX + rectW && y < rectY + rectH) {
            return true;
        }
        return false;
    }

    /**
     * Advances one frame of frameTime milliseconds. It first re-enables presses once nothing is
     * held and may escalate a hold into fast scrolling. Next it moves offset, either at constant
     * speed or through scrollStep's eased approach, and ends the move when scrollStep reports
     * arrival. While a step continues, it watches half and whole step crossings against anchor,
     * wrapping offset by totalWidth and retargeting when the strip passes an end. Last it
     * rederives selectedIndex from offset and records any change in indexChanged.
     */
    public final void update(int frameTime) {
        if (items != null) {
            if ((!leftEnabled || !rightEnabled) && !leftHeld && !rightHeld) {
                leftEnabled = true;
                rightEnabled = true;
            }
            // The timer counts down while the press is held. Once it runs out, the check keeps
            // running until the selection has changed, and then fast scrolling starts. With 50 ms
            // frames and holdDelay 250 this takes five frames at the earliest.
            if (moving && holding && (holdTimer > 0 || indexChanged)) {
                holdTimer -= frameTime;
                if (holdTimer <= 0 && indexChanged) {
                    holding = false;
                    fastScrolling = true;
                    state = 2;
                    speed = fastSpeed;
                }
            }
            if (moving) {
                boolean moveComplete = false;
                if (state != 1 && state != 3) {
                    if (state == 2) {
                        if (fastScrolling) {
                            // speed is in pixels per second: at 600 with a 50 ms frame, offset
                            // moves 30 px.
                            int distance = speed * frameTime / 1000;
                            switch (direction) {
                                case 1:
                                    offset += distance;
                                    // Fast scrolling never wraps. On passing item 2 it hands over
                                    // to an ordinary step, and startMove from selection 2 targets
                                    // offsetOf(1) = 0.
                                    if (offset > offsetOf(2)) {
                                        fastScrolling = false;
                                        selectedIndex = 2;
                                        state = 1;
                                        startMove(false);
                                    }
                                    break;
                                case 2:
                                    offset -= distance;
                                    // Mirror: on passing item itemCount - 1 it hands over to a
                                    // single step onto the last item.
                                    if (offset < offsetOf(itemCount - 1)) {
                                        fastScrolling = false;
                                        selectedIndex = itemCount - 1;
                                        state = 1;
                                        startMove(false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            moveComplete = scrollStep(frameTime);
                        }
                    }
                } else {
                    moveComplete = scrollStep(frameTime);
                }
                // Arrival snaps offset exactly onto the target, because scrollStep stops as soon
                // as the next move would reach or overshoot it.
                if (moveComplete) {
                    fromIndex = selectedIndex;
                    lastIndex = selectedIndex;
                    offset = targetOffset;
                    speed = normalSpeed;
                    state = 0;
                    moving = false;
                } else if (state == 1) {
                    // Once offset is half a step past anchor, the half step is counted. If offset
                    // has reached 0 or beyond while moving left, the strip has passed item 1.
                    // offset and anchor then drop by totalWidth to the matching place beyond the
                    // last item; with 5 slots of 100, 60 becomes -440. The target becomes the last
                    // item unless it already names item itemCount - 1.
                    if (halfStepPending) {
                        switch (direction) {
                            case 1:
                                if (offset >= anchor + (step >> 1)) {
                                    anchor += step >> 1;
                                    if (slotIndex() == -1) {
                                        offset -= totalWidth;
                                        anchor -= totalWidth;
                                        if (targetOffset != offsetOf(itemCount - 1)) {
                                            targetOffset = -(itemCount - 1) * (step + gap);
                                        }
                                    }
                                    halfStepPending = false;
                                }
                                break;
                            case 2:
                                // slotIndex itemCount - 1 means offset has fallen below endOffset,
                                // past the last item. Adding totalWidth moves it just before item
                                // 1 (with 5 slots of 100, -450 becomes 50), and the target becomes
                                // 0 unless it already names item 2.
                                if (offset <= anchor - (step >> 1)) {
                                    anchor -= step >> 1;
                                    if (slotIndex() == itemCount - 1) {
                                        offset = totalWidth + offset;
                                        anchor = totalWidth + anchor;
                                        if (targetOffset != offsetOf(2)) {
                                            targetOffset = 0;
                                        }
                                    }
                                    halfStepPending = false;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (state == 2) {
                    // In held scrolling the first crossing counted is a half step and every later
                    // one a whole step, so anchor keeps pace with offset across many items.
                    // Wrapping follows the single-step rule. While fast, the target is left alone,
                    // since the fast branch never reads it.
                    switch (direction) {
                        case 1:
                            if (halfStepPending) {
                                if (offset >= anchor + (step >> 1)) {
                                    anchor += step >> 1;
                                    if (slotIndex() == -1) {
                                        offset -= totalWidth;
                                        anchor -= totalWidth;
                                        if (!fastScrolling) {
                                            targetOffset = -(itemCount - 1) * (step + gap);
                                        }
                                    }
                                    halfStepPending = false;
                                }
                                break;
                            }
                            if (offset >= anchor + step) {
                                anchor += step;
                                if (slotIndex() == -1) {
                                    offset -= totalWidth;
                                    anchor -= totalWidth;
                                    if (!fastScrolling) {
                                        targetOffset = -(itemCount - 1) * (step + gap);
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (halfStepPending) {
                                if (offset <= anchor - (step >> 1)) {
                                    anchor -= step >> 1;
                                    if (slotIndex() == itemCount - 1) {
                                        offset = totalWidth + offset;
                                        anchor = totalWidth + anchor;
                                        if (!fastScrolling) {
                                            targetOffset = 0;
                                        }
                                    }
                                    halfStepPending = false;
                                }
                                break;
                            }
                            if (offset <= anchor - step) {
                                anchor -= step;
                                if (slotIndex() == itemCount - 1) {
                                    offset = totalWidth + offset;
                                    anchor = totalWidth + anchor;
                                    if (!fastScrolling) {
                                        targetOffset = 0;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (state == 3) {
                    // During a jump, a wrap sets the target from jumpIndex, the destination that
                    // jumpTo stored. Moving right, a target of minus one full loop (jumpTo's code
                    // for item 1) becomes 0 instead.
                    switch (direction) {
                        case 1:
                            if (halfStepPending) {
                                if (offset >= anchor + (step >> 1)) {
                                    anchor += step >> 1;
                                    if (slotIndex() == -1) {
                                        offset -= totalWidth;
                                        anchor -= totalWidth;
                                        if (jumpIndex > 0) {
                                            targetOffset = -jumpIndex * (step + gap);
                                        }
                                    }
                                    halfStepPending = false;
                                }
                                break;
                            }
                            if (offset >= anchor + step) {
                                anchor += step;
                                if (slotIndex() == -1) {
                                    offset -= totalWidth;
                                    anchor -= totalWidth;
                                    if (jumpIndex > 0) {
                                        targetOffset = -jumpIndex * (step + gap);
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (halfStepPending) {
                                if (offset <= anchor - (step >> 1)) {
                                    anchor -= step >> 1;
                                    if (slotIndex() == itemCount - 1) {
                                        offset = totalWidth + offset;
                                        anchor = totalWidth + anchor;
                                        if (targetOffset == -(itemCount * (step + gap))) {
                                            targetOffset = 0;
                                        } else {
                                            targetOffset = -jumpIndex * (step + gap);
                                        }
                                    }
                                    halfStepPending = false;
                                }
                                break;
                            }
                            if (offset <= anchor - step) {
                                anchor -= step;
                                if (slotIndex() == itemCount - 1) {
                                    offset = totalWidth + offset;
                                    anchor = totalWidth + anchor;
                                    if (targetOffset != -(itemCount * (step + gap))) {
                                        targetOffset = -jumpIndex * (step + gap);
                                        break;
                                    }
                                    targetOffset = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Derive the selected index from the current scroll offset, wrapping around both ends
            int slotWidth = step + gap;
            int position = offset;
            // While a move has a direction, position is shifted by half a slot so the selection
            // switches at the midpoint between items. Java division truncates toward zero. With
            // slot 100 moving left, offset -149 gives position -199 and index 2, while -150 gives
            // -200 and index 3. An offset of 150 gives index 0, which wraps to itemCount.
            if (direction == 1 || direction == 2) {
                position -= slotWidth >> 1;
            }
            int index;
            if ((index = -(position / slotWidth) + 1) > itemCount) {
                index = 1;
            } else if (index < 1) {
                index = itemCount;
            }
            selectedIndex = index;
            if (lastIndex != selectedIndex) {
                indexChanged = true;
            }
            lastIndex = selectedIndex;
        }
        // Arrow sprites animate every frame, whether or not the strip moves.
        if (showArrows) {
            if (leftArrow != null) {
                leftArrow.update(frameTime);
            }
            if (rightArrow != null) {
                rightArrow.update(frameTime);
            }
        }
    }

    /**
     * Counts whole slots from offset up to 0. It returns -1 for any offset of 0 or more, otherwise
     * k for offsets in [-(k + 1) slots, -k slots); with slot 100, -250 gives 2 and -200 gives 1.
     * update reads -1 as a pass beyond item 1 and itemCount - 1 as a pass beyond the last item.
     */
    private int slotIndex() {
        int slotWidth = step + gap;
        int slot = -1;
        for (int position = offset; position < 0; position += slotWidth) {
            slot++;
        }
        return slot;
    }

    /**
     * Moves offset one frame toward targetOffset and returns true when the move should end. The
     * remaining distance sets an eased speed, a minimum step keeps the approach from stalling, and
     * two special cases carry a move across the wrap between the last and first items. It returns
     * true when the estimated distance is zero, when no direction is set, or when the next move
     * would reach or pass the target. The final snap is left to update.
     */
    private boolean scrollStep(int frameTime) {
        int deltaX = targetOffset - offset;
        int deltaY = targetY;
        int absX = Math.abs(deltaX);
        int absY = Math.abs(deltaY);
        int min = Math.min(absX, absY);
        int distance;
        // Approximate distance: max + min * 104 / 256
        if ((distance = Math.max(absX, absY) + ((min << 7) - (min << 4) - (min << 3) >> 8)) != 0 && distance >= 0) {
            int velocity = 0;
            if (direction == 1) {
                velocity = speed;
            } else if (direction == 2) {
                velocity = -speed;
            }
            // Bands are about a 64th of the screen width; a 240 px screen gives 3 px bands.
            int bandWidth = Screen.getWidth() >> 1 >> 5;
            int eased = velocity;
            int remaining = Math.abs(targetOffset - offset);
            // Slow down as the remaining distance falls into the lower bands
            for (int band = 1; band < easeSteps; band++) {
                // In band b, speed drops by (easeSteps - b) shares of velocity / easeSteps. At 15
                // steps, velocity 300, 5 px remaining and 3 px bands give band 2 and 300 - 13 × 20
                // = 40. Beyond easeSteps - 1 bands, or with exactly 0 remaining, full speed
                // applies.
                if (remaining <= band * bandWidth && remaining > (band - 1) * bandWidth) {
                    eased = velocity - (easeSteps - band) * (velocity / easeSteps);
                    break;
                }
            }
            if (eased != 0) {
                int move = eased * frameTime / 1000;
                // Rounding can make a frame move 0 px. The minimum of 3 px in jumps and 1 px
                // otherwise keeps the approach finishing; eased 40 with a 20 ms frame gives 0,
                // which is raised to 1.
                if (state == 3) {
                    if (move == 0 || Math.abs(move) < 3) {
                        if (direction == 1) {
                            move = 3;
                        } else if (direction == 2) {
                            move = -3;
                        }
                    }
                } else if (move == 0 || Math.abs(move) < 1) {
                    if (direction == 1) {
                        move = 1;
                    } else if (direction == 2) {
                        move = -1;
                    }
                }
                if (direction == 1) {
                    // Leftward wrap from an end to the last item. offset rises past half a step,
                    // is pulled back by totalWidth to just beyond the last item, then keeps rising
                    // toward endOffset. This branch never reports arrival; that happens through
                    // the normal check once the selection becomes itemCount.
                    if (targetOffset == endOffset && (fromIndex == 2 || fromIndex == 1 || fromIndex == itemCount) && selectedIndex != itemCount) {
                        if (offset >= step >> 1) {
                            offset -= totalWidth;
                        }
                        offset += move;
                        return false;
                    }
                    // A target of item itemCount - 1 from item 1 comes from retarget extending the
                    // leftward wrap. The move keeps going while offset is still above 0, then ends
                    // normally.
                    if (targetOffset == offsetOf(itemCount - 1) && fromIndex == 1) {
                        if (offset > 0) {
                            offset += move;
                            return false;
                        }
                        if (offset + move < targetOffset) {
                            offset += move;
                            return false;
                        }
                    } else if (offset + move < targetOffset) {
                        offset += move;
                        return false;
                    }
                } else {
                    if (direction != 2) {
                        return false;
                    }
                    // Rightward mirror of the wrap: offset falls half a step past endOffset, jumps
                    // up by totalWidth to just before item 1, then keeps falling toward 0.
                    if (targetOffset == 0 && (fromIndex == itemCount - 1 || fromIndex == itemCount || fromIndex == 1) && selectedIndex != 1) {
                        offset += move;
                        if (offset <= endOffset - (step >> 1)) {
                            offset = totalWidth + offset;
                        }
                        return false;
                    }
                    // Mirror of the extended wrap: keep going until offset has wrapped back above
                    // endOffset.
                    if (targetOffset == offsetOf(2) && fromIndex == itemCount) {
                        if (offset < endOffset) {
                            offset += move;
                            return false;
                        }
                        if (offset + move > targetOffset) {
                            offset += move;
                            return false;
                        }
                    } else if (offset + move > targetOffset) {
                        offset += move;
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    // Scroll offset at which the item with the given 1-based index is centred
    private int offsetOf(int index) {
        return -(index - 1) * (step + gap);
    }

    /**
     * Begins a one-item step in the current direction, counting its first half step from the
     * current offset. A step left from item 1 targets endOffset, and a step right from the last
     * item targets 0; these are the two wrapping moves scrollStep handles specially. Otherwise the
     * target is the neighbouring item's offset.
     */
    private void startMove(boolean fromOffset) {
        if (fromOffset) {
            // Truncating division rounds toward item 1: with slot 100, offset -150 gives selection
            // 2, and right from 3 then targets -300.
            selectedIndex = -(offset / (step + gap));
            selectedIndex++;
        }
        easeSteps = 15;
        fromIndex = selectedIndex;
        lastIndex = selectedIndex;
        anchor = offset;
        halfStepPending = true;
        switch (direction) {
            case 1:
                if (selectedIndex == 1) {
                    targetOffset = endOffset;
                    break;
                }
                targetOffset = -(selectedIndex - 2) * (step + gap);
                break;
            case 2:
                if (selectedIndex == itemCount) {
                    targetOffset = 0;
                    break;
                }
                targetOffset = -selectedIndex * (step + gap);
                break;
            default:
                break;
        }
        targetY = Screen.getHeight() / 2 - itemHeight / 2 + itemOffsetY;
    }

    /**
     * Redirects a step already under way after another press, returning whether anything changed.
     * For left: a press during the leftward wrap to the last item extends it to item itemCount - 1
     * at fast speed. A move from the last item still beyond either end is turned back to the last
     * item. A press with the current step, within one slot of its target, pushes one item further
     * at fast speed, and a press against it reverses at normal speed. Right mirrors this; offsets
     * farther than a slot change nothing.
     */
    private boolean retarget(int moveDirection) {
        boolean moved = false;
        easeSteps = 15;
        switch (moveDirection) {
            case 1:
                if (fromIndex != 1 && fromIndex != itemCount || targetOffset != endOffset) {
                    if (fromIndex == itemCount && (offset < endOffset || offset > 0)) {
                        moved = true;
                        speed = normalSpeed;
                        targetOffset = endOffset;
                        break;
                    }
                    // offset below the target by less than a slot means the step is already
                    // heading left.
                    if (targetOffset > offset && offset > targetOffset - (step + gap)) {
                        moved = true;
                        speed = fastSpeed;
                        // Near item 1, a further left press becomes the wrap to the last item.
                        if (fromIndex == 2 && offset > offsetOf(2)) {
                            targetOffset = endOffset;
                            break;
                        }
                        // Before the half step the selection still names the starting item, so two
                        // back is one past the current target. Afterwards the selection has moved
                        // on, one back lands on the same item, and the step bookkeeping restarts
                        // from here.
                        if (halfStepPending) {
                            targetOffset = -(selectedIndex - 3) * (step + gap);
                            break;
                        }
                        targetOffset = -(selectedIndex - 2) * (step + gap);
                        fromIndex = selectedIndex;
                        lastIndex = selectedIndex;
                        anchor = offset;
                        halfStepPending = true;
                        break;
                    }
                    // offset above the target means the step is heading right, so the press
                    // reverses it. In both branches the new target is the item the step started
                    // from.
                    if (targetOffset < offset && offset < targetOffset + (step + gap)) {
                        moved = true;
                        speed = normalSpeed;
                        if (halfStepPending) {
                            targetOffset = -(selectedIndex - 1) * (step + gap);
                            break;
                        }
                        targetOffset = -(selectedIndex - 2) * (step + gap);
                        fromIndex = selectedIndex;
                        lastIndex = selectedIndex;
                        anchor = offset;
                        halfStepPending = true;
                    }
                    break;
                }
                // Reached when the step is already the leftward wrap from item 1 or the last item.
                moved = true;
                speed = fastSpeed;
                targetOffset = offsetOf(itemCount - 1);
                break;
            case 2:
                // Mirror for right: the rightward wrap to item 1 extends to item 2 at fast speed,
                // and a move from item 1 still beyond an end returns to item 1.
                if (fromIndex != itemCount && fromIndex != 1 || targetOffset != 0) {
                    if (fromIndex == 1 && (offset < endOffset || offset > 0)) {
                        moved = true;
                        speed = normalSpeed;
                        targetOffset = 0;
                        break;
                    }
                    if (targetOffset < offset && offset < targetOffset + (step + gap)) {
                        moved = true;
                        speed = fastSpeed;
                        if (fromIndex == itemCount - 1 && offset < offsetOf(itemCount - 1)) {
                            targetOffset = 0;
                            break;
                        }
                        if (halfStepPending) {
                            targetOffset = -(selectedIndex + 1) * (step + gap);
                            break;
                        }
                        targetOffset = -selectedIndex * (step + gap);
                        fromIndex = selectedIndex;
                        lastIndex = selectedIndex;
                        anchor = offset;
                        halfStepPending = true;
                        break;
                    }
                    if (targetOffset > offset && offset > targetOffset - (step + gap)) {
                        moved = true;
                        speed = normalSpeed;
                        if (halfStepPending) {
                            targetOffset = -(selectedIndex - 1) * (step + gap);
                            break;
                        }
                        targetOffset = -selectedIndex * (step + gap);
                        fromIndex = selectedIndex;
                        lastIndex = selectedIndex;
                        anchor = offset;
                        halfStepPending = true;
                    }
                    break;
                }
                moved = true;
                speed = fastSpeed;
                targetOffset = offsetOf(2);
                break;
            default:
                break;
        }
        return moved;
    }

    /**
     * Chooses where a released held scroll settles in its direction of travel: the selected item
     * if offset has not yet passed it, otherwise the next item along. Moving left with slot 100
     * and selection 3, offset -230 settles at -200, while -180 settles at -100. Moving left while
     * wrapped beyond the last item (selection 1, offset below endOffset) settles on the last item.
     * It eases over one more band than a step.
     */
    private void snapTarget() {
        easeSteps = 16;
        switch (direction) {
            case 1:
                {
                    if (selectedIndex == 1 && offset < endOffset) {
                        targetOffset = offsetOf(itemCount);
                        break;
                    }
                    int current = -(selectedIndex - 1) * (step + gap);
                    if (offset <= current) {
                        targetOffset = current;
                        break;
                    }
                    targetOffset = -(selectedIndex - 2) * (step + gap);
                    break;
                }
            case 2:
                {
                    int current = -(selectedIndex - 1) * (step + gap);
                    if (offset >= current) {
                        targetOffset = current;
                        break;
                    }
                    targetOffset = -selectedIndex * (step + gap);
                    break;
                }
            default:
                break;
        }
        targetY = Screen.getHeight() / 2 - itemHeight / 2 + itemOffsetY;
    }

    /**
     * Starts an animated jump from item from to item to (both 1-based). It always scrolls right at
     * fast speed with 30 easing bands; update runs it as state 3 and paintArrows hides the arrows.
     * If to comes after from, the target is simply item to. If to is 1, the target is one full
     * loop, which update turns into 0 at the wrap. If to comes before from, the target lies beyond
     * the end and jumpIndex keeps to - 1 for the wrap. With 5 slots of 100, from 4 to 2: offset
     * -300, target -700, then about 50 heading to -100.
     */
    public final void jumpTo(int from, int to) {
        direction = 2;
        selectedIndex = from;
        fromIndex = selectedIndex;
        lastIndex = selectedIndex;
        offset = -(from - 1) * (step + gap);
        anchor = offset;
        startOffset = offset;
        jumpIndex = -1;
        targetOffset = -((to - 1) * (step + gap));
        if (direction == 1) {
            if (to > from) {
                jumpIndex = to - 1;
                targetOffset = -targetOffset;
            }
        } else if (direction == 2) {
            if (to == 1) {
                targetOffset = -(itemCount * (step + gap));
            } else if (to < from) {
                jumpIndex = to - 1;
                targetOffset = -((itemCount - 1 + (from - 1)) * (step + gap));
            }
        }
        targetY = Screen.getHeight() / 2 - itemHeight / 2 + itemOffsetY;
        speed = fastSpeed;
        jumpTimer = 0;
        easeSteps = 30;
        state = 3;
        moving = true;
        halfStepPending = true;
    }

    /**
     * Centres item index (0-based) at once, with no animation. state and moving are untouched, so
     * a move in progress keeps its target.
     */
    public final void select(int index) {
        selectedIndex = index + 1;
        fromIndex = selectedIndex;
        lastIndex = selectedIndex;
        offset = -index * (step + gap);
    }

    /**
     * Draws each item at its slot position shifted by offset, skipping any more than one item size
     * off screen, and records where each was drawn. Near the wrap the strip is completed on the
     * other side: below endOffset item 1 is drawn after the last item, and above 0 the last item
     * is drawn before item 1.
     */
    public final void paint(Graphics graphics) {
        if (items != null) {
            int screenWidth = Screen.getWidth();
            int screenHeight = Screen.getHeight();
            for (int index = 0; index < itemCount; index++) {
                int baseX;
                if (index == 0) {
                    baseX = (screenWidth >> 1) - (firstItemWidth >> 1);
                } else if (index == itemCount - 1) {
                    baseX = index * step + (screenWidth >> 1) - (lastItemWidth >> 1);
                } else {
                    // Example: a 240 px screen, step 100 and width 80 place index 2 at 200 + 120 -
                    // 40 = 280, which is drawn at 130 when offset is -150.
                    baseX = index * step + (screenWidth >> 1) - (itemWidth >> 1);
                }
                int itemY = (screenHeight >> 1) - (itemHeight >> 1) + itemOffsetY;
                int itemX;
                // Adding totalWidth puts item 1 one loop to the right; with 5 slots of 100 and
                // offset -440, it is drawn at baseX + 60.
                if (index == 0 && offset < endOffset) {
                    itemX = baseX + (offset + totalWidth);
                } else if (index == itemCount - 1 && offset > 0) {
                    itemX = baseX - (totalWidth - offset);
                } else {
                    itemX = baseX + offset;
                }
                if (itemX > -itemWidth && itemX < screenWidth + itemWidth && itemY > -itemHeight && itemY < screenHeight + itemHeight) {
                    items[index].draw(graphics, itemX, itemY);
                    xPositions[index] = itemX;
                    yPositions[index] = itemY;
                }
            }
        }
    }

    /**
     * Draws the arrows except during a jump: the left one only while selectedIndex > 1 and the
     * right one only while selectedIndex < itemCount. Pressed images appear only in layout 2.
     * Layouts 0 and 1 draw both arrows from rectangle 0 of arrowLayout, with the right arrow
     * aligned to the rectangle's right edge.
     */
    public final void paintArrows(Graphics graphics, boolean focused) {
        if (showArrows) {
            if (state != 3) {
                Rect arrowRect = null;
                switch (layoutMode) {
                    case 0:
                        arrowRect = arrowLayout.getRect(0);
                        break;
                    case 1:
                        arrowRect = arrowLayout.getRect(0);
                        break;
                    default:
                        break;
                }
                if (selectedIndex > 1) {
                    switch (layoutMode) {
                        case 0:
                            leftArrow.draw(graphics, arrowRect.x, arrowRect.y);
                            break;
                        case 1:
                            leftArrow.draw(graphics, arrowRect.x, arrowRect.y + arrowRect.height - leftArrow.getHeight());
                            break;
                        case 2:
                            {
                                int arrowX = arrowMargin;
                                if (leftPressed) {
                                    int arrowY = (Screen.getHeight() >> 1) - (leftArrow.getHeight() >> 1) + arrowOffsetY;
                                    leftArrowPressed.draw(graphics, arrowX, arrowY);
                                    break;
                                }
                                int arrowY = (Screen.getHeight() >> 1) - (leftArrow.getHeight() >> 1) + arrowOffsetY;
                                leftArrow.draw(graphics, arrowX, arrowY);
                                break;
                            }
                        default:
                            break;
                    }
                }
                if (selectedIndex < itemCount) {
                    switch (layoutMode) {
                        case 0:
                            rightArrow.draw(graphics, arrowRect.x + arrowRect.width - rightArrow.getWidth(), arrowRect.y);
                            return;
                        case 1:
                            rightArrow.draw(graphics, arrowRect.x + arrowRect.width - rightArrow.getWidth(), arrowRect.y + arrowRect.height - rightArrow.getHeight());
                            return;
                        case 2:
                            {
                                int arrowX = Screen.getWidth() - rightArrow.getWidth() - arrowMargin;
                                if (rightPressed) {
                                    int arrowY = (Screen.getHeight() >> 1) - (rightArrow.getHeight() >> 1) + arrowOffsetY;
                                    rightArrowPressed.draw(graphics, arrowX, arrowY);
                                    return;
                                }
                                int arrowY = (Screen.getHeight() >> 1) - (rightArrow.getHeight() >> 1) + arrowOffsetY;
                                rightArrow.draw(graphics, arrowX, arrowY);
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
