// Stand-in of the app's own server: the paths of start, account and main screen (J1-J8): registration, logins, logout, verify codes.
package com.zaldefen.guess.server;

class Accounts {
	Accounts(GuessServer server) {
	}
}
