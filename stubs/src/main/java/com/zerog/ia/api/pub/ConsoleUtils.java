/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

public interface ConsoleUtils {
    void wprint(String text);
    void wprintln(String text);
    void wprintlnWithBreaks(String text) throws PreviousRequestException;
    void wprintlnWithBreaks(String text, String continuePrompt, int width, int linesPerPage) throws PreviousRequestException;
    void enterToContinue() throws PreviousRequestException;
    boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException;
    String promptAndGetValueWithDefaultValue(String prompt, String defaultValue) throws PreviousRequestException;
}
