/*
 * Tracks up to 19 keys as slots in a small state machine whose slot states are 0 idle, 1 released,
 * 2 pressed, 3 held and 4 confirmed. selectTable copies one row of the mapping table into slotIds,
 * and press and release record events from the canvas. tick is called once per frame: a released
 * slot returns to idle on the next tick, and a slot pressed for more than 500 ms becomes held.
 * Every change goes through dispatch, which finds the slot by key code and updates slotStates and
 * slotTimes, the shared static arrays indexed by slot.
 */
package unnamed;

/**
 * 按键输入处理，管理按下/持续/释放/点击状态机
 */
// 按键输入处理，管理按下/释放/连续按键状态
public final class KeyboardInput {
    /**
     * 状态机动作编号
     */
    private static final int ACTION_PRESS = 0;
    private static final int ACTION_RELEASE = 1;
    private static final int ACTION_HOLD = 2;
    private static final int ACTION_RESET = 3;
    private static final int ACTION_RESET_ALL = 4;
    private static final int ACTION_CONFIRM = 5;
    private static final int ACTION_IS_HELD = 6;
    private static final int ACTION_CLICK = 7;
    private static final int ACTION_CLEANUP = 8;
    private static final int ACTION_HAS_ACTIVE = 9;

    /**
	 * 按键映射表，每行 19 个键码
	 */
	private static final byte[][] keyTable = {
            {
                1, 
                3, 2, 1, 1, 1, 1, 2, 4
            }, 
            {
                1, 
                2, 3, 4, 5, 6, 7, 
                42, 35, 48, 
                49, 
                50, 
                51, 
                52, 
                53, 54, 
                55, 
                56, 
                57
            }, 
            {
                1, 
                6, 2, 5, 20, 21, 22, 
                42, 35, 48, 
                49, 
                50, 
                51, 
                52, 
                53, 54, 
                55, 
                56, 
                57
            }, 
            {
                1, 
                2, 3, 4, 5, 21, 22, 
                42, 35, 48, 
                49, 
                50, 
                51, 
                52, 
                53, 54, 
                55, 
                56, 
                57
            }, 
            {
                15, 
                16, 17, 18, 24, 22, 21, 
                42, 35, 48, 
                49, 
                50, 
                51, 
                52, 
                53, 54, 
                55, 
                56, 
                57
            }
        };
		
    /**
	 * 当前使用的按键键码表
	 */
	private static byte[] slotIds = new byte[19];
    /**
	 * 按键状态数组
	 */
	private static byte[] slotStates = new byte[19];
    /**
	 * 按键的状态时间数组
	 */
	private static long[] slotTimes = new long[19];
    /**
	 * 选择按键表时第 5 列的匹配值
	 */
	private static int matchA = 6;
    /**
	 * 选择按键表时第 6 列的匹配值
	 */
	private static int matchB = 7;
    
    /**
     * 按匹配值选择按键映射表，复制到当前键码表中。
     */
    // 选按键映射表
    public static void selectTable() {
        // Row 0 is never examined. The first row from row 1 whose column 5 equals matchA or whose
        // column 6 equals matchB wins. With the defaults 6 and 7, row 1 matches at once.
        int tableIndex = 1;
        while(tableIndex < keyTable.length) {
            if(keyTable[tableIndex][5] == matchA || keyTable[tableIndex][6] == matchB) {
                // On screens 320 or 149 pixels high, row 2 is replaced by row 3. The two rows
                // differ only in columns 1 to 4.
                if(tableIndex == 2 && (OrderCanvas.kh == 320 || OrderCanvas.kh == 149)) {
                    tableIndex = 3;
                }
                // If no row matches, slotIds keeps whatever it held before.
                System.arraycopy(keyTable[tableIndex], 0, slotIds, 0, 19);
                return;
            }
            tableIndex++;
        }
    }
    
    /**
     * 触发指定键码的按下事件，等同 dispatch(ACTION_PRESS, keyCode)。
     */
    // 按下
    public static void press(int keyCode) {
        dispatch(ACTION_PRESS, keyCode);
    }
    
    /**
     * 触发指定键码的释放事件，等同 dispatch(ACTION_RELEASE, keyCode)。
     */
    // 松开
    public static void release(int keyCode) {
        dispatch(ACTION_RELEASE, keyCode);
    }
    
    /**
     * 游戏心跳驱动的按键状态机推进：遍历所有按键槽，根据当前状态推进状态转换
     */
    // 每帧更新：已释放的按键复位，按住超过 500 毫秒的按键进入长按状态
    public static void tick() {
        int slot = 0;
        while(slot < slotStates.length) {
            switch (slotStates[slot]) {
                // A slot released in the last frame stays in state 1 for exactly one tick, the
                // window in which ACTION_CLICK reports it, and then returns to idle.
                case 1: 
                    dispatch(ACTION_RESET, slotIds[slot]);
                    break;
                    
                case 2: 
                    // The time is measured from the press time stored by ACTION_PRESS, so a key
                    // pressed at 1000 ms becomes held on the first tick after 1500 ms. A confirmed
                    // slot is promoted the same way because confirming keeps that time.
                    if (System.currentTimeMillis() - slotTimes[slot] > 500L) {
                        dispatch(ACTION_HOLD, slotIds[slot]);
                    }

                    break;
                    
                case 4: 
                    if (System.currentTimeMillis() - slotTimes[slot] > 500L) {
                        dispatch(ACTION_HOLD, slotIds[slot]);
                    }
                
                    break;
            }
            
            slot++;
        }
    }
    
    /**
     * 标记指定槽位的按键点击已被处理，将状态从按下切换到已确认
     */
    public static boolean confirm(int slot) {
        // Takes a slot index, not a key code, and dispatches by that slot's code. It returns false
        // unless the slot was in state 2.
        return dispatch(ACTION_CONFIRM, slotIds[slot]);
    }

    /**
     * 选按键映射表并清空所有按键状态
     */
    public static void reset() {
        selectTable();
        dispatch(ACTION_RESET_ALL, 0);
    }

    public static void keyPressed(int code) {
        press(code);
    }

    public static void keyReleased(int code) {
        // Only a key pressed on this screen: the release of the key that opened it is no click.
        int slot = indexOf(code);
        if (slot >= 0 && slotStates[slot] > 1) {
            release(code);
        }
    }

    /**
     * 指定槽位的按键是否在上一帧刚被松开（一次按键只报告一次）
     */
    public static boolean isPressed(int slot) {
        return dispatch(ACTION_CLICK, slotIds[slot]);
    }

    public static void clearPressed() {
        tick();
    }
    
    /**
     * 根据键码查找其在按键槽中的索引
     */
    private static int indexOf(int keyCode) {
        int code = keyCode;
        // The sign is dropped, so -5 and 5 both find the slot holding 5.
        if (keyCode < 0) {
            code = -code;
        }

        // Returns the first matching slot. Codes above 127 never match because slots hold bytes,
        // and -1 makes every key action return false without changing any state.
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] == code) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * 按键状态机 10 个动作的散转派发中心，管理按键的就绪/点击/长按/消费全生命周期
     */
    // 10 actions 的 switch 聚合
    private static boolean dispatch(int action, int key) {
        int slot;
        
        // Setter actions return true once the key is found. Query actions return the tested
        // condition.
        switch (action) {
            case ACTION_PRESS: 
                if((slot = indexOf(key)) < 0) return false;
                // A press always restarts the slot at state 2 with a fresh time, even if it was
                // held or confirmed.
                slotStates[slot] = 2; 
                slotTimes[slot] = System.currentTimeMillis();
                return true;
                
            case ACTION_RELEASE:
                if((slot = indexOf(key)) < 0) return false;
                // The previous state is not checked, so releasing an idle key also produces a
                // one-tick state 1.
                slotStates[slot] = 1; 
                return true;
                
            case ACTION_HOLD:
                if((slot = indexOf(key)) < 0) return false;
                slotStates[slot] = 3;
                return true;
                
            case ACTION_CONFIRM: 
                if((slot = indexOf(key)) < 0) return false;
                if(slotStates[slot] != 2) return false;
                slotStates[slot] = 4;
                return true;
                
            case ACTION_RESET:
                if((slot = indexOf(key)) < 0) return false;
                slotStates[slot] = 0; 
                slotTimes[slot] = 0L;
                return true;
                
            case ACTION_RESET_ALL:
                for(int i = 0; i < slotStates.length; i++) {
                    slotStates[i] = 0; 
                    slotTimes[i] = 0L;
                }
                return true;
                
            case ACTION_IS_HELD: 
                if((slot = indexOf(key)) < 0) return false;
                if(slotStates[slot] != 3) return false;
                return true;
                
            case ACTION_CLICK: 
                if((slot = indexOf(key)) < 0) return false;
                if(slotStates[slot] != 1) return false;
                return true;
                
            case ACTION_CLEANUP:
                // Resets every slot like ACTION_RESET_ALL, but also reports whether any slot was
                // non-idle.
                int releasedCount = 0;
                for (int i = 0; i < slotStates.length; i++) {
                    if (slotStates[i] != 0) {
                        releasedCount++;
                        slotStates[i] = 0; 
                        slotTimes[i] = 0L;
                    }
                }
                
                if(releasedCount > 0) return true;
                return false;
                
            case ACTION_HAS_ACTIVE:
                for (int i = 0; i < slotStates.length; i++) {
                    if (slotStates[i] != 0) return true;
                }
                
                return false;
                
            default: return false;
        }
    }
    
}
