/*
 * Data holder for one user in a fan list: ids, nick names, an icon address, account and login
 * type, and a super-fan flag, each with a getter and a setter. Instances sort by nick name through
 * compareTo. toString prints every field except the super-fan flag. Nothing is validated: unset
 * strings stay null, and numbers and the flag keep their zero or false defaults.
 */
package mobi.quarador.music.standard.util.fan2fan;

public class F2FBean implements Comparable<F2FBean> {
    /**
     * account_type and user_id default to 0; FanListAdapter treats a user_id of -1 as its own case
     * when no usable icon is set.
     */
    private int account_type;
    private boolean isSuperFan;
    private String login_type;
    private String nick_name;
    private String nick_name_filter;
    private String notzztrigger;
    private String social_id;
    private String user_icon;
    private long user_id;

    /**
     * Sets only notzztrigger; every other field keeps its default.
     */
    public F2FBean(String str) {
        this.notzztrigger = str;
    }

    public F2FBean() {
    }

    public String getLogin_type() {
        return this.login_type;
    }

    public void setLogin_type(String str) {
        this.login_type = str;
    }

    public String getNick_name() {
        return this.nick_name;
    }

    public void setNick_name(String str) {
        this.nick_name = str;
    }

    public String getNotzztrigger() {
        return this.notzztrigger;
    }

    public void setNotzztrigger(String str) {
        this.notzztrigger = str;
    }

    public String getUser_icon() {
        return this.user_icon;
    }

    public void setUser_icon(String str) {
        this.user_icon = str;
    }

    public long getUser_id() {
        return this.user_id;
    }

    public void setUser_id(long j) {
        this.user_id = j;
    }

    public String getNick_name_filter() {
        return this.nick_name_filter;
    }

    public void setNick_name_filter(String str) {
        this.nick_name_filter = str;
    }

    public String getSocial_id() {
        return this.social_id;
    }

    public void setSocial_id(String str) {
        this.social_id = str;
    }

    public int getAccount_type() {
        return this.account_type;
    }

    public void setAccount_type(int i) {
        this.account_type = i;
    }

    public boolean isSuperFan() {
        return this.isSuperFan;
    }

    public void setSuperFan(boolean z) {
        this.isSuperFan = z;
    }

    /**
     * Case-sensitive order by nick name. Entries with a null nick name sort after all others.
     * Two null nick names compare as equal.
     */
    public int compareTo(F2FBean f2FBean) {
        // Example: "Bob" sorts before "alice" because 'B' (66) is below 'a' (97). A null argument
        // throws NullPointerException at the getter call.
        String name = getNick_name();
        String other = f2FBean.getNick_name();
        if (other == null) {
            return name == null ? 0 : -1;
        }
        return name == null ? 1 : name.compareTo(other);
    }

    /**
     * String fields are wrapped in single quotes, and a null field prints as null.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("F2FBean{user_id=");
        stringBuilder.append(this.user_id);
        stringBuilder.append(", user_icon='");
        stringBuilder.append(this.user_icon);
        stringBuilder.append('\'');
        stringBuilder.append(", notzztrigger='");
        stringBuilder.append(this.notzztrigger);
        stringBuilder.append('\'');
        stringBuilder.append(", nick_name='");
        stringBuilder.append(this.nick_name);
        stringBuilder.append('\'');
        stringBuilder.append(", login_type='");
        stringBuilder.append(this.login_type);
        stringBuilder.append('\'');
        stringBuilder.append(", nick_name_filter='");
        stringBuilder.append(this.nick_name_filter);
        stringBuilder.append('\'');
        stringBuilder.append(", account_type=");
        stringBuilder.append(this.account_type);
        stringBuilder.append(", social_id='");
        stringBuilder.append(this.social_id);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
