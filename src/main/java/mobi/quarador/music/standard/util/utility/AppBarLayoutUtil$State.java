package mobi.quarador.music.standard.util.utility;

enum AppBarLayoutUtil$State {
    EXPANDED,
    COLLAPSED,
    /**
     * Partly scrolled. Passing through this lets the next full state fire its callback again.
     */
    IDLE;

}
