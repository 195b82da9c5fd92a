package jp.co.alvador.trimtab_frame;

/**
 * 難読化から除外するクラスを示すマーカーインターフェース。
 */
public interface NonObfuscation {
}
