/*
 * Holds public fields only, with no behaviour: an unset boolean reads false and an unset string
 * reads null.
 */
package mobi.quarador.music.escapexAPI.model;

/**
 * The parsed answer of an EMS boost (dmo_ntz_s_like). Star counts the server leaves out read 0.
 */
public final class ApiResponse {
    public boolean success;
    public String errorMsg;
    // Stars the user has left after the boost
    public int credit;
    public int lackStar;
    public int requiredStar;
    public int errorCode;
    public int decutStar;
}
