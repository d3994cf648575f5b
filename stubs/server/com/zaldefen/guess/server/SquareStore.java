// Stand-in of the app's own server: the paths of square and store (J20-J26): hot lists, topics, search, goods, beans and diamonds.
package com.zaldefen.guess.server;

class SquareStore {
	SquareStore(GuessServer server) {
	}
}
