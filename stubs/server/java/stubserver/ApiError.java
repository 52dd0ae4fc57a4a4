package stubserver;

import com.google.gson.JsonElement;

/**
 * A failed call: answered as the envelope {"code":code,"msg":message,"data":data}. The codes are
 * the ones the app's RequestActuator acts on: 2001 opens the login screen, any other non-200 code
 * shows msg.
 */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public static final int FAIL = 400;
    public static final int NOT_LOGGED_IN = 2001;

    private final int code;
    private final JsonElement data;

    public ApiError(int code, String msg) {
        this(code, msg, null);
    }

    public ApiError(int code, String msg, JsonElement data) {
        super(msg, null, false, false);
        this.code = code;
        this.data = data;
    }

    /** A failure whose message the app shows (wrong password, missing field, ...). */
    public static ApiError fail(String msg) {
        return new ApiError(FAIL, msg);
    }

    public int code() {
        return code;
    }

    public JsonElement data() {
        return data;
    }
}
