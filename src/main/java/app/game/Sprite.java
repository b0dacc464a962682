/*
 * Holds the state of one game object as plain fields that other classes read and write: position,
 * velocity, animation, timers, team and other per-object values. The constructor sets type and
 * initialType to the same value and starts ticks and state at 0.
 */
package app.game;

final class Sprite {
    protected byte type;
    protected byte initialType;
    protected int ticks;
    protected byte heading;
    protected byte maxSpeed;
    protected byte state;
    protected byte canMoveX;
    protected byte canMoveY;
    protected byte moving;
    protected byte velocityX;
    protected byte velocityY;
    protected byte velocityZ;
    protected byte friction;
    protected byte speed;
    protected byte frames;
    protected byte frameDelay;
    protected byte morale;
    protected byte gravity;
    protected byte kickTimer;
    protected byte acceleration;
    protected byte chaseChance;
    protected byte shooting;
    protected byte facingUp;

    protected int posX;
    protected int posY;
    protected int life;
    protected int height;
    protected int boxWidth;
    protected int boxHeight;
    protected byte facing;
    protected byte team;
    protected byte touchCooldown = 0;
    protected byte tackling;
    protected byte fallState;
    protected int mapCode;
    protected int bonus;
    protected int startX;
    protected int startY;
    protected int anchorX;
    protected int anchorY;

    Sprite(byte type) {
        // initialType keeps the starting type, so it is still available if type is later changed.
        this.type = type;
        this.initialType = type;
        this.ticks = 0;
        this.state = 0;
    }
}
