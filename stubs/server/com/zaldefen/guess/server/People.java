// Stand-in of the app's own server: the paths of the user's own pages, friends, groups, addresses, wallet, pay password and V authentication (J31-J43).
package com.zaldefen.guess.server;

class People {
	People(GuessServer server) {
	}
}
