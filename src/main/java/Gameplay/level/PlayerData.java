package Gameplay.level;

// STUB
public final class PlayerData extends Entity {
	public int maxY, armor, weaponLevel;
	public byte ammo;
	public Attack[] attacks = new Attack[0];
	public PlayerData() {}
	public boolean isImmune() { return false; }
	public boolean isDestroyed() { return false; }
	public boolean isDead() { return false; }
	public void setArmed(boolean a) {}
	public void setHealth(int h) {}
	public void setSubtype(byte s) {}
	public void setControllable(boolean c) {}
	public void setWeaponLevel(int w) {}
	public void setArmor(int a) {}
	public void addAttack(byte kind) {}
	public void setDifficulty(byte d) {}
	public void setAmmo(byte a) {}
	public void setCharacter(byte c) {}
	public byte getDifficulty() { return 0; }
	public void onPointer(int x, int y) {}
}
