package com.sybase.ia;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * SybExpression follows Djikstra's 2 stacks algorithm to convert an infix string expression to
 * a postfix notation.  This postfix expression is then evaluated and the result is a boolean
 * ("true" or "false").
 * There is a restriction on the values and operators that can be passed in to be evaluated.
 * - A value string, such as ab, should not contain blanks or brackets (), as the parser
 * breaks the expression on those characters.
 * - Use 1 blank to separate values and operators.
 * eg. Make sure there is a blank before and after each of ==, !=, &&, ||.
 * 
 * Values are compared as strings, ignoring case.
 * 
 * Supported operators: (, ), ==, !=, !, &lt;, &lt;=, &gt;, &gt;=, &amp;&amp;, ||
 */
public class SybExpression
{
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
     * The tokenizer returns delimiters as tokens, so "(a == b)" yields "(", "a", " ", "==", " ",
     * "b", ")". "a==b" without blanks is one token and is treated as a plain value.
     */
    static final String DELIMITERS = SPACE + OPEN_BRACKET
    + CLOSE_BRACKET;

    static final String TRUE = "true";
    static final String FALSE = "false";
    
    /**
     * All behaviour is in static methods, so instances are never needed.
     */
    private SybExpression() {
        //static methods only
    }
    
    
    /**
     * Only these exact strings are operators. "=" or "<>" are treated as ordinary values.
     */
    private static boolean isOperator(String str)
    {
        return   (str.equals(EQUAL)     ||
                  str.equals(NOT_EQUAL) ||
                  str.equals(OR)        ||
                  str.equals(AND)       ||
                  str.equals(GREATER_EQUAL)  ||
                  str.equals(GREATER)   ||
                  str.equals(LESS_EQUAL)     ||
                  str.equals(LESS)      ||
                  str.equals(NOT)
                  );
    }

    private static boolean isBracket(String str)
    {
        return   (str.equals(OPEN_BRACKET)     ||
                  str.equals(CLOSE_BRACKET)
                  );
    }


    /*
     * Djkstra's Algorithm:
     *  
     * 1. Read the expression from left to right
     * 2. If the incoming token in a string (i.e. not an operator)
     *          then add to postfix stack
     *     Else (i.e. token is an operator)
     *          if opening bracket then 
     *              push on operator stack
     *          else if operator 
     *               push onto operator stack
     * 
     *3. If token is a closing bracket then
     *          pop from operator stack add to postfix until reach opening bracket
     * 4. Else (not opening bracket, not closing bracket
     *          pop from operator stack and add to the postfix stack
     */  
    private static int precedence( String p_operator)
    {
        // A lower number binds tighter: ! is 0, relational 1, equality 2, && 3, || 4. Brackets are
        // 5, so no operator ever pops a "(" off the stack. Unknown strings get -1.
        int result = -1;
        
        if ( isBracket(p_operator) )
            result = 5;
        else if ( p_operator.equals(GREATER) || p_operator.equals(GREATER_EQUAL) ||
                p_operator.equals(LESS)    || p_operator.equals(LESS_EQUAL)
        )
            result = 1;
        else if ( p_operator.equals(EQUAL)   || p_operator.equals(NOT_EQUAL) )
            result = 2;
        else if ( p_operator.equals(AND) )
            result = 3;
        else if ( p_operator.equals(OR) )
            result = 4;
        else if ( p_operator.equals(NOT) )
            result = 0;

        return result;        
    }
    

    /**
     * Evaluate the expression (bi-ordinal operation, eg. 1 == 2) and return the result
     * 
     * @param expression
     *            Expression to be evaluated.
     * @return boolean result of the evaluated expression; true for a null or empty expression.
     */
    public static boolean evaluate(String expression)
    {
       
        // A null or empty expression counts as true.
        if ( expression == null || expression.length() == 0 )
            return true;
       
        //Preprocess to create a postfix string from
        // String e.g.  "abc", "1", "=="
        // Stack e.g.   (,==,&&
        StringBuffer log = new StringBuffer();
        ArrayList postfix = new ArrayList();
        Stack operatorStack = new Stack();
        

        StringTokenizer st = new StringTokenizer( expression,
            DELIMITERS, true);
        
        while ( st.hasMoreTokens() )
        {
            String token = st.nextToken();
            // Keeps the text read so far, so the error message can point at the offending bracket.
            log.append(token);
            //Skip empty spaces
            if ( !token.equals(SPACE) )
            {
                if ( isOperator(token) || isBracket(token)) 
                {
                    if ( token.equals(OPEN_BRACKET) )
                        operatorStack.push(token);
                    
                    else if (isOperator(token) )
                    {
                        // Pops operators that bind tighter than the incoming one, but not equal
                        // ones. For example "a == b && c == d" becomes a b == c d == &&.
                        while ( ! operatorStack.empty()  && ( precedence(token) >
                                                              precedence(operatorStack.peek().toString())))
                        {
                            postfix.add(operatorStack.pop());
                        }
                        operatorStack.push(token);
                    }
                    else if ( token.equals(CLOSE_BRACKET) ) { //close bracket
                        while (!operatorStack.empty() && !operatorStack.peek().toString().equals(OPEN_BRACKET) ) {
                            postfix.add(operatorStack.pop());
                        }
                        try {
                            // Discards the matching "(" so brackets never reach the postfix list.
                            operatorStack.pop();
                        }
                        catch ( EmptyStackException ese )
                        {
                            System.err.println(ese.toString());
                            System.err.println( "Malformed expression: Closing bracket found with no corresponding opening bracket.");
                            System.err.println(expression);
                            System.err.println(log.toString() + " <- offending bracket");
                            // Malformed input evaluates to true rather than throwing.
                            return true;
                        }
                    }
                }
                else
                    postfix.add(token);
            }
        }

        while ( !operatorStack.empty() )
        {
            // A "(" left on the stack had no closing bracket, so evaluation stops and returns
            // true.
            if (operatorStack.peek().toString().equals(OPEN_BRACKET))
            {
                System.err.println(
                        "Malformed expression: Opening bracket found with no corresponding closing bracket in expression: "
                        + expression);
                return true;
            }

            postfix.add(operatorStack.pop());
        }

        //Now evaluate the postfix string from the left.
        //Move all the values into the stack. When get an operator
        //pop the required number of it's operands and push the result
        //back into the stack until the final result comes out
        
        // Stack e.g.   abc,1,==
        
        Stack operandStack = new Stack();
        // Only read after an operator assigns it, then pushed as that operator's result.
        String result = TRUE;

        for ( int i=0; i < postfix.size(); i++ )
        {
            String elem = postfix.get(i).toString();
            if ( !isOperator(elem) )
            {
                operandStack.push(elem);    //push the operand
            }
            else
            {
                //An operator with no operand at all takes a blank one.
                String operand1 = operandStack.empty() ? "" : operandStack.pop().toString();
                
                if ( elem.equals(NOT) )
                {
                    // Unary, so it takes one operand. Only "false" in any case negates to true;
                    // any other value, such as "abc", gives false.
                    if ( operand1.equalsIgnoreCase(FALSE)  )
                        result = TRUE;
                    else
                        result = FALSE;
                }
                
                else if ( elem.equals(EQUAL))    // if found operator
                {
                    String operand2;
                    try
                    {
                        // A missing left-hand value is logged and replaced by "", and evaluation
                        // continues.
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for ==");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    if (operand1.compareToIgnoreCase(operand2) == 0)
                        result = TRUE;
                    else
                        result = FALSE;
                }
                
                else if ( elem.equals(NOT_EQUAL))    // if found operator
                {
                    String operand2;
                    try
                    {
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for !=");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    if ( operand1.compareToIgnoreCase(operand2) != 0 )
                        result = TRUE;
                    else
                        result = FALSE;
                }
                //OR
                else if ( elem.equals(OR))    // if found operator
                {
                    String operand2;
                    try
                    {
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for ||");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    // Only the string "true" in any case counts as true. Any other value counts as
                    // false.
                    if ( operand1.equalsIgnoreCase(TRUE) ||
                         operand2.equalsIgnoreCase(TRUE) )
                        result = TRUE;
                    else
                        result = FALSE;
                }
                //AND
                else if ( elem.equals(AND))    // if found operator
                {
                    String operand2;
                    try
                    {
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for &&");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    if (operand1.equalsIgnoreCase(TRUE) &&
                        operand2.equalsIgnoreCase(TRUE)  )
                        result = TRUE;
                    else
                        result = FALSE;
                }
                
                //Less than
                else if ( elem.equals(LESS))    // if found operator
                {
                    String operand2;
                    try
                    {
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for <");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    // Comparison is by string order, not numeric, so "10 < 9" evaluates to true.
                    if (operand1.compareToIgnoreCase(operand2) > 0)
                        result = TRUE;
                    else
                        result = FALSE;
                }
                //Less than equals
                else if ( elem.equals(LESS_EQUAL))    // if found operator
                {
                    String operand2;
                    try
                    {
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for <=");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    if (operand1.compareToIgnoreCase(operand2) >= 0)
                        result = TRUE;
                    else
                        result = FALSE;
                }

                //Greater than
                else if ( elem.equals(GREATER))    // if found operator
                {
                    String operand2;
                    try
                    {
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for >");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    if (operand1.compareToIgnoreCase(operand2) < 0)
                        result = TRUE;
                    else
                        result = FALSE;
                }
                //Greater than equals
                else if ( elem.equals(GREATER_EQUAL))    // if found operator
                {
                    String operand2;
                    try
                    {
                        operand2 = operandStack.pop().toString();
                    }
                    catch ( EmptyStackException ese )
                    {
                        System.err.println("Malformed expression : expect 2 operands for >=");
                        System.err.println(expression);
                        ese.printStackTrace();
                        operand2 = "";
                    }
                    
                    if (operand1.compareToIgnoreCase(operand2) <= 0)
                        result = TRUE;
                    else
                        result = FALSE;
                }
                // The result becomes an operand for later operators. For example "a == b && c ==
                // d" pushes two results for && to combine.
                operandStack.push(result);
            }
        }
        
        // An expression of only blanks leaves the stack empty and counts as true. Otherwise only
        // the top value decides the result, so "a b" gives false from "b".
        return operandStack.empty() || operandStack.pop().toString().equalsIgnoreCase(TRUE);
    }
}
