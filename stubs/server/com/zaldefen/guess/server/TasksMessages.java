// Stand-in of the app's own server: the paths of tasks and messages (J27-J30).
package com.zaldefen.guess.server;

class TasksMessages {
	TasksMessages(GuessServer server) {
	}
}
