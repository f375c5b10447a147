package mobi.quarador.music.standard;

/**
 * Screen mode of FanFeedCameraFragment. none holds until a show method runs; toString gives the
 * lowercase label.
 */
public enum FanFeedCameraFragment$Mode
{
  camera("camera"), gallery("gallery"), settings("settings"), none("none");

  private final String label;
  FanFeedCameraFragment$Mode(String l)
  {
    label = l;
  }

  @Override
  public final String toString() { return label; }
}
