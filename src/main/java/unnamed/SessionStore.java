/*
 * Process-wide static holder for the token; it starts empty and is shared by every request.
 */
package unnamed;

/**
 * Keeps the last `rendom` token from the server's replies, which every request sends back.
 */
public class SessionStore {
    public static String randomToken = "";

    public static void setRandomToken(String token) {
        randomToken = token;
    }

    public static String getRandomToken() {
        return randomToken;
    }
}
