/*
 * Callback pair that enables move state at a focused position, then finishes it.
 */
package weiv.player.com.interfaces;

public interface MoveStateListener {
    void enableMoveState(int Focused_position);
    void finishMoveState();
}
