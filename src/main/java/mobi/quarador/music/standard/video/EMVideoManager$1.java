package mobi.quarador.music.standard.video;

final class EMVideoManager$1 implements com.devbrackets.android.exomedia.a.b_2 {
    final EMVideoManager manager;

    EMVideoManager$1(EMVideoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCompletion() {
        // Reads manager.videoView at completion time, not the view this listener was set on.
        this.manager.videoView.h();
    }
}
