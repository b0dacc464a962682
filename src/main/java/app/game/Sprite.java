package app.game;

final class Sprite {
    protected byte type;
    protected byte initialType;
    protected int ticks;
    protected byte dirX;
    protected byte dirY;
    protected byte state;
    protected byte animFrame;
    protected byte animTimer;
    protected byte hitCooldown;
    protected byte attackPower;
    protected byte defense;
    protected byte energy;
    protected byte stamina;
    protected byte speed;
    protected byte armor;
    protected byte luck;
    protected byte morale;
    protected byte fatigue;
    protected byte kickTimer;
    protected byte acceleration;
    protected byte chaseChance;
    protected byte shooting;
    protected byte facingUp;

    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected int targetX;
    protected int targetY;
    protected byte facing;
    protected byte team;
    protected byte active = 0;
    protected byte jumpState;
    protected byte fallState;
    protected int score;
    protected int bonus;
    protected int startX;
    protected int startY;
    protected int anchorX;
    protected int anchorY;

    Sprite(byte type) {
        this.type = type;
        this.initialType = type;
        this.ticks = 0;
        this.state = 0;
    }
}
