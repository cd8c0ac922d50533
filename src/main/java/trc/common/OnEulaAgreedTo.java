/*
 * Callback that Eula.show casts its activity to when Accept is pressed.
 */
package trc.common;

/**
 * Told when the user accepts the licence agreement.
 */
public interface OnEulaAgreedTo
{
    void onEulaAgreedTo();
}
