/*
 * Declares the same two methods as MoveStateListener, yet is a separate, non-interchangeable type.
 */
package weiv.player.com.interfaces;

public interface UnfoldStateListener {
    void enableMoveState(int Focused_position);
    void finishMoveState();
}
