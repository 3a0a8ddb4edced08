// Stand-in for the desktop's sign-in: there is no Google or VK sign-in on the desktop, so this signs in a local account.
package desktopstubs;

import com.garririx.domain.Credentials;
import com.garririx.platform.LoginManager;

/**
 * Signs in the local account named by the system properties teleports.account.uid, teleports.account.token and
 * teleports.account.email (uid and token default to "local", email to none), under the service asked for. The
 * server decides whether the account's token is good; nothing here checks it.
 */
public class LocalLoginManager extends LoginManager {

	private final Credentials credentials;

	public LocalLoginManager(Credentials credentials) {
		this.credentials = credentials;
	}

	public void signIn(ServiceType id) {
		credentials.setKey(System.getProperty("teleports.account.token", "local"));
		credentials.setUid(System.getProperty("teleports.account.uid", "local"));
		credentials.setEmail(System.getProperty("teleports.account.email"));
		credentials.setType(id);
		setChanged();
		notifyObservers();
	}

	public void signOut() {
		credentials.setKey(null);
		setChanged();
		notifyObservers();
	}
}
