/*
 * Plain mutable bean for one message: a nullable boxed id, its text, a long timestamp and an int
 * pin flag, each with getter and setter. The int and boolean forms of setTop write the same field.
 */
package app.mood.model;

/**
 * One bottle message. top is stored as 1 (pinned) or 0; isTop/setTop(boolean) read and write the
 * same value.
 */
public class MoodTextData {
    private Long moodId;
    private String moodText;
    private long time;
    private int top;

    public MoodTextData() {
    }

    /**
     * Leaves time at 0 and top at 0, so a new message starts unpinned; moodId may be null.
     */
    public MoodTextData(Long moodId, String moodText) {
        this.moodId = moodId;
        this.moodText = moodText;
    }

    public Long getMoodId() {
        return moodId;
    }

    public void setMoodId(Long moodId) {
        this.moodId = moodId;
    }

    public String getMoodText() {
        return moodText;
    }

    public void setMoodText(String moodText) {
        this.moodText = moodText;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Only exactly 1 counts as pinned; any other stored int, such as 2 passed to setTop(int),
     * reads as false.
     */
    public boolean isTop() {
        return top == 1;
    }

    public void setTop(boolean top) {
        this.top = top ? 1 : 0;
    }
}
