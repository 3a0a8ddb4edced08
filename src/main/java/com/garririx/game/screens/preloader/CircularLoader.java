package com.garririx.game.screens.preloader;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.GL20;

/**
 * Ring progress indicator drawn with its own shape renderer rather than the batch.
 */
public class CircularLoader extends Actor {

	// Параметры отображения
	private float progress;
	private float rotation;
	private float radius;
	private float strokeWidth;
	private Color color;
	private boolean indeterminate;

	// Цвета индикатора
	private static final Color TRACK_COLOR = new Color(659190527); // темно-синий, непрозрачный
	private final ShapeRenderer shapeRenderer;

	public CircularLoader() {
		super();

		// Значения по умолчанию
		this.progress = 0f;
		this.rotation = 0f;
		this.radius = 40f;
		this.strokeWidth = 8f;
		this.color = new Color(0.2f, 0.6f, 1f, 1f); // синий цвет
		this.indeterminate = false;

		// Создаем ShapeRenderer для отрисовки
		this.shapeRenderer = new ShapeRenderer();

		// Устанавливаем размер актора
		setSize(radius * 2 + strokeWidth, radius * 2 + strokeWidth);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Обновляем вращение для неопределенного режима
		if (indeterminate) {
			rotation += delta * 180f; // 180 градусов в секунду
			// A single subtraction keeps rotation below 360 only while one frame adds less than
			// 360, that is delta under 2 seconds.
			if (rotation >= 360f) rotation -= 360f;
		}
	}

	/**
	 * Отрисовывает "толстую" дугу, собирая каждый сегмент из двух треугольников
	 */
	private void drawThickArc(ShapeRenderer renderer, float centerX, float centerY, float outerR, float innerR,
			float startAngleDeg, float sweepAngleDeg, int segments) {
		// innerR is the ring thickness, not a radius: the inner edge is outerR - innerR, so 40 and
		// 8 give 32.
		if (segments < 4) segments = 4; // Для гладкой окружности минимум 4 сегмента

		float innerRadius = outerR - innerR;
		float segmentAngleDeg = sweepAngleDeg / segments;

		// Проходим по каждому сегменту окружности
		for (int i = 0; i < segments; i++) {
			// Текущий и следующий углы в радианах
			float angle1Rad = (startAngleDeg + i * segmentAngleDeg) * 0.017453292f;
			float angle2Rad = (startAngleDeg + (i + 1) * segmentAngleDeg) * 0.017453292f;

			// Вычисляем координаты для текущей точки на внешней и внутренней окружностях
			float cos1 = MathUtils.cos(angle1Rad);
			float sin1 = MathUtils.sin(angle1Rad);
			float outerX1 = centerX + cos1 * outerR;
			float outerY1 = centerY + sin1 * outerR;
			float innerX1 = centerX + cos1 * innerRadius;
			float innerY1 = centerY + sin1 * innerRadius;

			// Вычисляем координаты для следующей точки
			float cos2 = MathUtils.cos(angle2Rad);
			float sin2 = MathUtils.sin(angle2Rad);
			float outerX2 = centerX + cos2 * outerR;
			float outerY2 = centerY + sin2 * outerR;
			float innerX2 = centerX + cos2 * innerRadius;
			float innerY2 = centerY + sin2 * innerRadius;

			// Рисуем два треугольника, которые образуют кольцевой сектор
			// Треугольник 1: outer1, inner1, inner2
			renderer.triangle(outerX1, outerY1, innerX1, innerY1, innerX2, innerY2);
			// Треугольник 2: outer1, inner2, outer2
			renderer.triangle(outerX1, outerY1, innerX2, innerY2, outerX2, outerY2);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!isVisible()) return;

		batch.end();

		float centerX = getX() + getWidth() * 0.5f;
		float centerY = getY() + getHeight() * 0.5f;

		// Устанавливаем матрицу проекции для shapeRenderer
		if (getStage() != null && getStage().getCamera() != null) {
			shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		} else {
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		}

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		// Альфа-каналы цветов дорожки и прогресса
		float finalAlpha = TRACK_COLOR.a;
		float progressAlpha = color.a;

		// --- Начинаем режим смешивания для тени и дорожки ---
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Рисуем "тень" дорожки (для эффекта объема), используя triangles
		shapeRenderer.setColor(TRACK_COLOR.r, TRACK_COLOR.g, TRACK_COLOR.b, finalAlpha * 0.4f);
		// The shadow is drawn first, 0.5 larger and 1 thicker, so it shows 0.5 past both edges of
		// the track: 40.5 to 31.5 against 40 to 32.
		drawThickArc(shapeRenderer, centerX, centerY, radius + 0.5f, strokeWidth + 1f, 0, 360, 96);

		// Рисуем основной фон (дорожку)
		shapeRenderer.setColor(TRACK_COLOR.r, TRACK_COLOR.g, TRACK_COLOR.b, finalAlpha);
		drawThickArc(shapeRenderer, centerX, centerY, radius, strokeWidth, 0, 360, 96);

		// Рисуем прогресс
		shapeRenderer.setColor(color.r, color.g, color.b, progressAlpha);
		if (indeterminate) {
			// Анимируемая дуга
			drawThickArc(shapeRenderer, centerX, centerY, radius, strokeWidth, rotation, 90, 96);
		} else {
			// Индикатор прогресса
			drawThickArc(shapeRenderer, centerX, centerY, radius, strokeWidth, 0, progress * 360, 96);
		}

		// --- Завершаем shapeRenderer ---
		shapeRenderer.end();
		batch.begin();
	}

	/** Освобождает ресурсы */
	public void dispose() {
		shapeRenderer.dispose();
	}

	@Override
	public boolean remove() {
		// The renderer is disposed here, so a removed loader must not be drawn again.
		dispose();
		return super.remove();
	}

	/** Устанавливает цвет индикатора загрузки */
	@Override
	public void setColor(Color color) {
		// A copy is stored, so later changes to the caller's Color have no effect. The Actor's own
		// color is left unchanged.
		this.color = color.cpy();
	}

	/** Устанавливает режим неопределенного прогресса */
	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	/** Устанавливает текущий прогресс (0.0-1.0) */
	public void setProgress(float progress) {
		this.progress = MathUtils.clamp(progress, 0f, 1f);
	}

	/** Устанавливает радиус кольца индикатора */
	public void setRadius(float radius) {
		this.radius = radius;
		// Size is recomputed so it stays 2 * radius + strokeWidth.
		setSize(radius * 2 + strokeWidth, radius * 2 + strokeWidth);
	}

	/** Устанавливает толщину линии индикатора */
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		setSize(radius * 2 + strokeWidth, radius * 2 + strokeWidth);
	}
}
