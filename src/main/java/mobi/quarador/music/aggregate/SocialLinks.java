package mobi.quarador.music.aggregate;

/*
 * Holds the links of the social channels
 */
public final class SocialLinks {
    public String twitterLink;
    public String facebookLink;
    public String instagramLink;
    public String youtubeLink;
    public String webLink;
    public String analyticsLink;
}
