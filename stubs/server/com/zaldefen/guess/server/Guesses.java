// Stand-in of the app's own server: the paths of guesses (J9-J19): publishing, feeds, details, joining, comments, results and sharing.
package com.zaldefen.guess.server;

class Guesses {
	Guesses(GuessServer server) {
	}
}
