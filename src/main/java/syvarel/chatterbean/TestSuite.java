/*
 * Keeps an argument array in a static field, set through setArguments and shared across the class.
 */
package syvarel.chatterbean;

public class TestSuite {

    private static String[] arguments;

    private static void prepare(TestSuite suite) {
    }

    public static void setArguments(String[] arguments) {
        TestSuite.arguments = arguments;
    }
}
