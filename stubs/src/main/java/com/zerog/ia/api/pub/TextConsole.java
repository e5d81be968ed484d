/*
 * Stand-in for InstallAnywhere's console (the host is not available here): ConsoleUtils on
 * System.in / System.out. Typing "back" throws PreviousRequestException where the method
 * declares it and IASys allows it; "quit" ends the run when IASys allows it.
 */
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextConsole implements ConsoleUtils {
    private static final String CONTINUE_PROMPT = "PRESS <ENTER> TO CONTINUE: ";
    private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    public void wprint(String text) {
        System.out.print(text);
        System.out.flush();
    }

    public void wprintln(String text) {
        System.out.println(text);
    }

    public void wprintlnWithBreaks(String text) throws PreviousRequestException {
        wprintlnWithBreaks(text, CONTINUE_PROMPT, 79, 20);
    }

    public void wprintlnWithBreaks(String text, String continuePrompt, int width, int linesPerPage)
            throws PreviousRequestException {
        int shown = 0;
        String[] lines = text.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String rest = lines[i];
            do {
                int cut = rest.length();
                if (cut > width) {
                    int space = rest.lastIndexOf(' ', width);
                    cut = space > 0 ? space : width;
                }
                if (shown == linesPerPage) {
                    ask(continuePrompt);
                    shown = 0;
                }
                System.out.println(rest.substring(0, cut));
                shown++;
                rest = rest.substring(cut).trim();
            } while (rest.length() > 0);
        }
    }

    public void enterToContinue() throws PreviousRequestException {
        ask(CONTINUE_PROMPT);
    }

    public boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException {
        while (true) {
            String answer = ask(prompt + " (Y/N): ").toLowerCase();
            if (answer.equals("y") || answer.equals("yes")) {
                return true;
            }
            if (answer.equals("n") || answer.equals("no")) {
                return false;
            }
        }
    }

    public String promptAndGetValueWithDefaultValue(String prompt, String defaultValue)
            throws PreviousRequestException {
        String answer = ask(prompt + " (DEFAULT: " + defaultValue + "): ");
        return answer.length() == 0 ? defaultValue : answer;
    }

    private String ask(String prompt) throws PreviousRequestException {
        wprint(prompt);
        String line;
        try {
            line = in.readLine();
        } catch (IOException e) {
            line = null;
        }
        if (line == null) {
            System.out.println();
            System.err.println("IAHost: console input ended; the installer quits");
            System.exit(1);
        }
        line = line.trim();
        if (line.equalsIgnoreCase("back") && IASys.previousEnabled) {
            throw new PreviousRequestException();
        }
        if (line.equalsIgnoreCase("quit") && IASys.quitEnabled) {
            System.err.println("IAHost: the user quit the installer");
            System.exit(1);
        }
        return line;
    }
}
