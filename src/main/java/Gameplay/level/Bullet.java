package Gameplay.level;

// STUB
public final class Bullet extends Shot {
	public boolean piercing, anchored;
	public int speed;
	public Bullet(int angle, byte frame, int speed, int damage, int life, byte kind) {}
	public Bullet(String anim, String res, int angle, boolean loop, int damage, byte kind, byte mode) {}
	public Bullet(String anim, int angle, boolean loop, int damage, byte kind, byte mode) {}
	public Bullet(PlayerData target, int a, String anim, int b, int c, byte d) {}
	public Bullet(Bullet other) {}
	public void setAngle(int a) {}
	public void setDirection(byte d) {}
	public boolean isDone() { return true; }
	public void setStartTime(int t) {}
	public void setOrigin(short[] pos, int dx, int dy) {}
	public void aimAt(int dx, int dy) {}
}
