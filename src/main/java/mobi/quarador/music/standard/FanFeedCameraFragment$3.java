package mobi.quarador.music.standard;

import android.os.Message;

final class FanFeedCameraFragment$3 implements Runnable
{
  final FanFeedCameraFragment fragment;

  FanFeedCameraFragment$3(final FanFeedCameraFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void run()
  {
    if (fragment.mode != FanFeedCameraFragment$Mode.camera) return;

    if (fragment.capturing || FanFeedCameraFragment.recording) return;

    FanFeedCameraFragment.recording = true;
    FanFeedCameraFragment.cameraView.b.d();
    FanFeedCameraFragment.progressBar.setmTotalProgress(FanFeedCameraFragment.maxProgress);
    fragment.recordThread = new Thread(() -> {
        try
        {
          // Sends steps 1..maxProgress at 10 ms intervals. An interrupt, whether seen by the check
          // or thrown from sleep, ends the thread early.
          for (int i = 1; i <= FanFeedCameraFragment.maxProgress; i++)
          {
            if (Thread.interrupted())
            {
              return;
            }
            Thread.sleep(10);

            Message msg = new Message();
            msg.what = 200;
            msg.arg1 = i;
            fragment.handler.sendMessage(msg);
          }
        } catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      });
    fragment.recordThread.start();
  }
}
