/*
 * Two output operations: a plain message, or a message paired with an input string.
 */
package com.renritec.games.model.playing;

public interface ICommandLine {

	void outputAtPrompt(String message, String input);

	void output(String message);

}
