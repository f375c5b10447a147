/*
 * Holds the Facebook profile fields that AuthUtility fills and hands to ApiCenter.
 */
package mobi.quarador.music.api;

public final class UserProfile {
    String name;
    String email;
    String pictureUrl;
    String token;

    String id;
    String firstName;
    String lastName;
    String link;
    String tokenForBusiness;
}
