/*
 * Draws a compass: a background orb image centred in the view and, once a heading has been
 * supplied, a four-coloured diamond needle rotated about the centre. Callers push headings through
 * updateDirection, which stores them and invalidates the view so onDraw repaints with the new
 * rotation. Every draw recomputes the orb and needle sizes from the measured size, so the compass
 * scales with the view. The needle stays hidden until the first update arrives.
 */
package com.renvovia.uprayer.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renvovia.uprayer.R;

public class CompassView extends View {
  /**
   * Heading in degrees; onDraw rotates the canvas by its negative, so a positive value turns the
   * needle counterclockwise.
   */
  private float direction = 0f;
  private float north = 0f;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * True until updateDirection is first called; while it is true, onDraw paints only the orb.
   */
  private boolean firstDraw;
  /**
   * Needle half-length and half-width in pixels; onDraw overwrites these starting values on each
   * draw from the orb size.
   */
  private int arrow = 80;
  private int arrowwide = 8;
  /**
   * Four triangles meeting at the needle's centre make up a diamond; each half is split left and
   * right so the two sides can take different fills.
   */
  private Path pathTopLeft = new Path();
  private Path pathTopRight = new Path();
  private Path pathBottomLeft = new Path();
  private Path pathBottomRight = new Path();
  private Paint paintTopLeft = new Paint();
  private Paint paintTopRight = new Paint();
  private Paint paintBottomLeft = new Paint();
  private Paint paintBottomRight = new Paint();

  public CompassView(Context context) {
    super(context);
    init();
  }

  public CompassView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CompassView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }


  /**
   * Shared by all three constructors, so every way of creating the view starts with the needle
   * hidden.
   */
  private void init() {
    // Set the paint color to black
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    paint.setColor(Color.BLACK);
    // Set the size of the text
    paint.setTextSize(10);

    firstDraw = true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the full size the parent's specs offer and ignores their mode, so the compass fills
    // whatever space it is given.
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
      Drawable orb;
      int orbDiameter;
      int circleX;
      int circleY;
      int cxCompass =  getMeasuredWidth()/2; 
      int cyCompass = getMeasuredHeight()/2;
      
      orb = getResources().getDrawable(R.drawable.compass_bg2);
      // Orb diameter is 90% of the smaller half-dimension, doubled. For a 400x600 view: cx=200,
      // cy=300, so orbDiameter = 180*2 = 360.
      if(cxCompass>cyCompass)orbDiameter=(int)(0.9*cyCompass)*2;
      else orbDiameter=(int)(0.9*cxCompass)*2;
      
      // The needle reaches 30% of the orb diameter each way from the centre and is a tenth as
      // wide: a diameter of 360 gives arrow 108 and arrowwide 10.
      arrow=(int)(0.3*orbDiameter);
      arrowwide=arrow/10;

      // start the arrow paths afresh on every draw
      pathTopLeft.reset();
      pathTopRight.reset();
      pathBottomLeft.reset();
      pathBottomRight.reset();

      // The paths are built around the origin, with the needle pointing up along negative y; the
      // later canvas translation moves them to the view centre.
      pathTopLeft.moveTo(0,0);
      pathTopLeft.lineTo(-arrowwide,0);
      pathTopLeft.lineTo(0,-arrow);
      pathTopLeft.close();
      
      pathTopRight.moveTo(0,0);
      pathTopRight.lineTo(arrowwide,0);
      pathTopRight.lineTo(0,-arrow);
      pathTopRight.close();
      
      pathBottomLeft.moveTo(0,0);
      pathBottomLeft.lineTo(-arrowwide,0);
      pathBottomLeft.lineTo(0,arrow);
      pathBottomLeft.close();
      
      pathBottomRight.moveTo(0,0);
      pathBottomRight.lineTo(arrowwide,0);
      pathBottomRight.lineTo(0,arrow);
      pathBottomRight.close();

      // calculate the rectangle for the orb
      // Offsets that centre the orb: (400-360)/2 = 20 horizontally, (600-360)/2 = 120 vertically.
      circleX = (getMeasuredWidth() - orbDiameter) / 2;
      circleY = (getMeasuredHeight() - orbDiameter) / 2;

      // The null check lets the needle still draw when no orb is available.
      if (orb != null) {
        orb.setBounds(circleX,
                      circleY,
                      circleX + orbDiameter,
                      circleY + orbDiameter);
        
        orb.draw(canvas);
      }

      if (!firstDraw) {
        
          paintTopLeft.setAntiAlias(true);
          paintTopLeft.setColor(Color.parseColor("#006633"));
          paintTopLeft.setStyle(Paint.Style.FILL);

          paintTopRight.setAntiAlias(true);
          paintTopRight.setColor(Color.parseColor("#33cc33"));
          paintTopRight.setStyle(Paint.Style.FILL);

          paintBottomLeft.setAntiAlias(true);
          paintBottomLeft.setColor(Color.parseColor("#999999"));
          paintBottomLeft.setStyle(Paint.Style.FILL);
          
          paintBottomRight.setAntiAlias(true);
          paintBottomRight.setColor(Color.parseColor("#ffffff"));
          paintBottomRight.setStyle(Paint.Style.FILL);
        
      // save and restore bracket the translate and rotate so the transform does not carry over to
      // later drawing on this canvas.
      canvas.save();
      // move to the center and rotate the canvas to where the compass is pointing
      canvas.translate(cxCompass, cyCompass);
      // Rotation is about the translated origin, the view centre; a direction of 90 turns the
      // needle a quarter-turn counterclockwise.
      canvas.rotate(-direction);

        canvas.drawPath(pathTopLeft, paintTopLeft);
        canvas.drawPath(pathTopRight, paintTopRight);
        canvas.drawPath(pathBottomLeft, paintBottomLeft);
        canvas.drawPath(pathBottomRight, paintBottomRight);
        
        canvas.restore();
      }
  }

  /**
   * called from the main control to update the direction to where the compass should be pointing
   *
   * @param newDirection direction to where the compass should point
   */
  public void updateDirection(float newDirection, float md) {
    // Clearing the flag here is what enables the needle in onDraw.
    firstDraw = false;
    direction = newDirection;
    north = md;
    // invalidate only schedules a redraw; the new rotation appears on the next onDraw pass.
    this.invalidate();
  }
}
