/*
 * Prints a fixed greeting; it uses none of the other classes.
 */
package dn;

public class test {
    public static void main(String[] args) {
        System.out.println("Hello World");
    }
}
