/*
 * Evaluates a boolean expression given as a string. It first converts the infix tokens to postfix
 * order with an operator stack, then runs the postfix list against an operand stack. Input is
 * split only on spaces and brackets, so operators must be separated from their operands by spaces.
 * Any token that is not an operator or a bracket is kept as a literal operand string, and
 * comparisons are case-insensitive string comparisons. The final value is true only when the last
 * result reads "true" in any case; empty input and unbalanced brackets also give true after
 * reporting to standard error.
 */
package com.sybase.ia;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * This class evaluates expressions written in this format:
 * <br>
 * true
 * <br>
 * false
 * <br>
 * == < > <= >= != !
 * <br>
 * &&    AND
 * <br>
 * ||    OR
 * <br>
 * !     NOT
 * <br>
 * ()
 * <br>
 */
public class SybExpression {

    static final String SPACE = " ";
    static final String OPEN_BRACKET = "(";
    static final String CLOSE_BRACKET = ")";
    static final String EQUAL = "==";
    static final String NOT_EQUAL = "!=";
    static final String OR = "||";
    static final String AND = "&&";
    static final String GREATER = ">";
    static final String GREATER_EQUAL = ">=";
    static final String LESS = "<";
    static final String LESS_EQUAL = "<=";
    static final String NOT = "!";
    /**
     * Only these three characters split the input, and each is also returned as a token, so "a==b"
     * stays one operand token while "a == b" gives three tokens.
     */
    static final String DELIMITERS = " ()";
    static final String TRUE = "true";
    static final String FALSE = "false";

    /**
     * Every member is static, so no instances are made.
     */
    private SybExpression(){

    }

    /**
     * Checks if <code>token</code> is an operator.
     */
    private static boolean isOperator(String token) {
        return (token.equals(EQUAL)     ||
                token.equals(NOT_EQUAL) ||
                token.equals(OR)        ||
                token.equals(AND)       ||
                token.equals(GREATER_EQUAL)  ||
                token.equals(GREATER)        ||
                token.equals(LESS_EQUAL)     ||
                token.equals(LESS)           ||
                token.equals(NOT));
    }

    /**
     * Checks if <code>token</code> is either an opening or closing bracket.
     */
    private static boolean isBracket(String token) {
        return (token.equals(OPEN_BRACKET) || token.equals(CLOSE_BRACKET));
    }

    /**
     * Returns the precedence level of <code>token</code>:
     * brackets 5, GREATER/GREATER_EQUAL/LESS/LESS_EQUAL 1,
     * EQUAL/NOT_EQUAL 2, AND 3, OR 4, NOT 0, anything else -1.
     */
    private static int precedence(String token) {

        // A larger number binds more loosely: evaluate pops a stacked operator only while the
        // incoming one has a strictly larger number. Comparisons therefore apply before equality,
        // equality before AND, and AND before OR.
        if (isBracket(token)) {
            // Brackets at 5 are never popped by an incoming operator, because no operator has a
            // number above 5; that is what stops the popping loop at an open bracket.
            return 5;
        } else if (token.equals(GREATER) || token.equals(GREATER_EQUAL) ||
                   token.equals(LESS)    || token.equals(LESS_EQUAL)) {
            return 1;
        } else if (token.equals(EQUAL) || token.equals(NOT_EQUAL)) {
            return 2;
        } else if (token.equals(AND)) {
            return 3;
        } else if (token.equals(OR)) {
            return 4;
        } else if (token.equals(NOT)) {
            // NOT at 0 never pops anything, but any binary operator that follows it pops it, so "!
            // a && b" becomes "a ! b &&".
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Coverts an expression string in infix to postfix notation.
     * Then it evaluates the result.
     */
    public static boolean evaluate(String str) {

        /* special case for no expression to evaluate,
         * just return true
         */
        if (str == null || str.length() == 0) {
            return true;
        }

        // Collects every token consumed so far, spaces included, so a bracket error can print the
        // text up to the offending bracket.
        StringBuffer string = new StringBuffer();

        /* postfix expression that has been converted from infix */
        ArrayList theTokens = new ArrayList();

        /* temporary stack to hold operators */
        Stack oprStack = new Stack();

        // Passing true returns each space and bracket as a token of its own; single spaces are
        // skipped below.
        StringTokenizer st = new StringTokenizer(str, DELIMITERS, true);

        /* reconstruct infix expression while parsing */
        while(st.hasMoreTokens()) {
            String token = st.nextToken();
            string.append(token);

            if (token.equals(SPACE)) {
                continue;
            } else if (isOperator(token) || isBracket(token)) {

                if (token.equals(OPEN_BRACKET)) {
                    oprStack.push(token);
                } else if (isOperator(token)) {
                    // Operators with equal numbers stay stacked, so "a && b && c" becomes "a b c
                    // && &&" and groups from the right, which gives the same result for chains of
                    // && or ||.
                    while (!oprStack.empty() &&
                           precedence(token) > precedence(oprStack.peek().toString())){
                        theTokens.add(oprStack.pop());
                    }
                    oprStack.push(token);
                } else if (token.equals(CLOSE_BRACKET)) {
                    // Pops operators back to the matching "(", which the pop below then discards;
                    // with no "(" the stack empties and that pop throws.
                    while (!oprStack.empty() && !oprStack.peek().toString().equals(OPEN_BRACKET)) {
                        theTokens.add(oprStack.pop());
                    }
                    try {
                        oprStack.pop();
                    } catch (EmptyStackException e) {
                        e.printStackTrace();
                        System.err.println("Malformed expression: Closing bracket found with no corresponding opening bracket.");
                        System.err.println(str);
                        System.err.println(string.toString() + " <- offending bracket");
                        // A stray closing bracket returns true, the same answer as an empty
                        // expression.
                        return true;
                    }
                }
            } else {
                theTokens.add(token);
            }
        }

        // Moves the remaining operators onto the postfix list; a "(" still on the stack means an
        // opening bracket was never closed.
        while (!oprStack.empty()) {
            if (oprStack.peek().toString().equals(OPEN_BRACKET)) {
                new Exception("Malformed expression: Opening bracket found with no corresponding closing bracket in expression: " + str).printStackTrace();
                return true;
            }
            theTokens.add(oprStack.pop());
        }

        /* evaluate postfix expression */
        String ret = TRUE;
        // Holds operand strings and the "true"/"false" results of operators already applied.
        Stack operandStack = new Stack();

        for (int i = 0; i < theTokens.size(); i++) {
            String token = theTokens.get(i).toString();

            if (!isOperator(token)) {
                operandStack.push(token);
            } else {
                // The top of the stack is the right-hand operand, and for binary operators the
                // next pop gives the left-hand one. A missing operand becomes the empty string, so
                // "!" alone evaluates to "false".
                String theResult = operandStack.empty() ? "" : operandStack.pop().toString();

                if (token.equals(NOT)) {
                    // Only the text "false", in any case, negates to true; any other operand, such
                    // as "yes", gives false.
                    if (theResult.equalsIgnoreCase(FALSE)) ret = TRUE;
                    else ret = FALSE;
                } else if (token.equals(EQUAL)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for ==");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    // Equality ignores case, so "Yes == YES" is true.
                    if (theResult.compareToIgnoreCase(oprnd) == 0) ret = TRUE;
                    else ret = FALSE;
                } else if (token.equals(NOT_EQUAL)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for !=");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    if (theResult.compareToIgnoreCase(oprnd) != 0) ret = TRUE;
                    else ret = FALSE;
                } else if (token.equals(OR)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for ||");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    if (theResult.equalsIgnoreCase(TRUE) ||
                        oprnd.equalsIgnoreCase(TRUE)) {
                        ret = TRUE;
                    } else {
                        ret = FALSE;
                    }
                } else if (token.equals(AND)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for &&");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    if (theResult.equalsIgnoreCase(TRUE) &&
                        oprnd.equalsIgnoreCase(TRUE)) {
                        ret = TRUE;
                    } else {
                        ret = FALSE;
                    }
                } else if (token.equals(LESS)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for <");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    // Because theResult is the right operand, "> 0" means the right sorts after
                    // the left, that is left < right. For example, "apple < Banana" compares
                    // "Banana" with "apple" ignoring case, gets a positive value, and yields true.
                    // The ordering is by characters, not numeric value.
                    if (theResult.compareToIgnoreCase(oprnd) > 0) {
                        ret = TRUE;
                    } else {
                        ret = FALSE;
                    }
                } else if (token.equals(LESS_EQUAL)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for <=");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    // Here ">= 0" means the right sorts at or after the left, so equal strings
                    // also satisfy <=.
                    if (theResult.compareToIgnoreCase(oprnd) >= 0) {
                        ret = TRUE;
                    } else {
                        ret = FALSE;
                    }
                } else if (token.equals(GREATER)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for >");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    // The sense is reversed here: "< 0" means the left operand sorts after the
                    // right one.
                    if (theResult.compareToIgnoreCase(oprnd) < 0) {
                        ret = TRUE;
                    } else {
                        ret = FALSE;
                    }
                } else if (token.equals(GREATER_EQUAL)) {
                    String oprnd;

                    try {
                        oprnd = operandStack.pop().toString();
                    } catch (EmptyStackException e) {
                        System.err.println("Malformed expression : expect 2 operands for >=");
                        System.err.println(str);
                        e.printStackTrace();
                        oprnd = "";
                    }
                    if (theResult.compareToIgnoreCase(oprnd) <= 0) {
                        ret = TRUE;
                    } else {
                        ret = FALSE;
                    }
                }
                // The outcome is pushed back as the literal "true" or "false", so it can feed an
                // enclosing operator.
                operandStack.push(ret);
            }
        }

        // Only the top of the stack decides the answer, so an expression with no operators such as
        // "a b" is judged by "b" alone. When the postfix list is empty, for example input of only
        // spaces, the result is true.
        String res = operandStack.empty() ? TRUE : operandStack.pop().toString();

        // Any casing of "true" counts, so "TRUE" returns true.
        return res.equalsIgnoreCase(TRUE);
    }
    
    /**
     * Joins the command-line arguments with a space before each one, so operators passed as
     * separate arguments come out space-separated. It then evaluates the expression and prints it
     * with its result.
     */
    public static void main(String[] args) {
        int length = args.length;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buf.append(SPACE+args[i]);
        }
        String s = buf.toString();
        boolean result = evaluate(s);
        System.out.println(s + " = " + new Boolean(result).toString());
    }
}
