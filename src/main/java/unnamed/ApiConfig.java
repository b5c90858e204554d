/*
 * HTTPS API root plus endpoint names that are appended to BASE_URL, as the tests do, to form
 * request URLs.
 */
package unnamed;

/**
 * Where the app's API server is and the paths of its endpoints.
 */
public class ApiConfig {
    public static final String BASE_URL = "https://localhost:8443/api/";
    public static final String NOTIFICATIONS = "notifications";
    public static final String GET_BALANCE = "get_balance";
    public static final String RECHARGE_REQUEST = "recharge_request";
}
