package mobi.quarador.music.standard.video;

public enum EMVideoManager$Focus {
    /**
     * Initial value until the first focus change is reported.
     */
    NONE,
    NO_FOCUS_NO_DUCK,
    NO_FOCUS_CAN_DUCK,
    FOCUSED;

}
