/*
 * Holds one mission's title, text, target and reward, and moves it to the done state when it is
 * completed.
 */
package unnamed;

public final class Mission {

    /**
     * 任务编号
     */
    public int type;
    /**
     * 已完成
     */
    public static final int STATE_DONE = 2;

    /**
     * 任务状态
     */
    public int state;

    /**
     * 任务标题
     */
    public String name;

    /**
     * 任务描述
     */
    public String description;

    /**
     * 任务目标
     */
    public MissionTarget target;

    /**
     * 任务奖励
     */
    public RewardBundle onComplete;
    
    /**
     * @param id 未使用
     * @param type 任务编号
     * @param title 任务标题
     * @param content 任务内容
     */
    // 任务数据
    public Mission(int id, int type, String title, String content) {
        this.type = type;
        name = title;
        description = content;
    }

    /**
     * @return 任务标题
     */
    public final String toString() {
        return name;
    }
    
    /**
     * 完成任务：标记状态、提示消息并发放奖励
     */
    public final void complete() {
        // onComplete must be set before this call. The completion message is queued only for a
        // nonzero type, while the state change and the rewards always happen.
        state = STATE_DONE;
        if (type != 0) {
                GameData.messageQueue.addElement(new MessageBox(new StringBuffer().append("任务").append(name).append("完成").toString()));
        }

        onComplete.applyRewards();
    }
}
