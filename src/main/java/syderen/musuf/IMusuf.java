/*
 * Event class codes, each sent as the single leading byte of a frame.
 */
package syderen.musuf;

public interface IMusuf {
    char JOIN = 1;
    char QUIT = 2;
    char DATA = 3;
}
