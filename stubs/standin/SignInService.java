package standin;

/**
 * Stand-in for the platform's sign-in service, which is not rebuilt here. It knows no account, so
 * a silent sign-in fails quietly and an interactive one ends cancelled, unless a test's own call
 * gives it one. A silent sign-in finds only the session that an interactive one opened.
 */
public class SignInService {
    private String account;
    private String session;

    // A test's own call: the player has this account on the device.
    public synchronized void setAccount(String name) {
        account = name;
    }

    // The signed-in account, or null when the sign-in failed or was cancelled.
    public synchronized String signIn(boolean silent) {
        if (!silent) {
            session = account;
        }
        return session;
    }

    public synchronized void signOut() {
        session = null;
    }
}
