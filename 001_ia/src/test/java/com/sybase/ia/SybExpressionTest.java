/*
 * Checks how SybExpression.evaluate treats textual conditions: && and ||, brackets, negation,
 * numeric and text comparisons. It also checks blank, null and malformed input, capturing
 * System.err to read the parse error.
 */
package com.sybase.ia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SybExpressionTest {
    @Test
    public void operatorsBindInTheirOrder() {
        assertTrue(SybExpression.evaluate("a == a && b == b"));
        assertTrue(SybExpression.evaluate("a == b || c == c"));
        assertFalse(SybExpression.evaluate("a == b && c == c"));
        assertTrue(SybExpression.evaluate("a != b && c != d || x == y"));
        assertTrue(SybExpression.evaluate("x == y || a == a && b == b"));
        assertFalse(SybExpression.evaluate("( x == y || a == a ) && b == c"));
        assertTrue(SybExpression.evaluate("15.7 >= 15.5 && ! ( linux == Windows )"));
        // The comparison b > a has to be made first, and its result then equals the word true.
        assertTrue(SybExpression.evaluate("b > a == true"));
        assertTrue(SybExpression.evaluate("! false && a <= b"));
        // Names are compared without regard to case.
        assertTrue(SybExpression.evaluate("LINUX == linux"));
    }

    @Test
    public void emptyIsTrueAndAMalformedOneIsReported() {
        // Blank, null or all-space input counts as true rather than as an error.
        assertTrue(SybExpression.evaluate(""));
        assertTrue(SybExpression.evaluate(null));
        assertTrue(SybExpression.evaluate("   "));
        PrintStream saved = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err));
        try {
            // A closing bracket with no opening one is reported on System.err; the returned value
            // is not checked here.
            SybExpression.evaluate("a == b )");
        } finally {
            System.setErr(saved);
        }
        assertTrue(err.toString(), err.toString().contains("Malformed expression: Closing bracket found"));
    }
}
