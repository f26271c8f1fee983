/*
 * Collects timed title entries for a theme and turns them into an MGroup of locked SEO items
 * placed on the timeline. Each TitleInfo carries a file path, bounds, timing and an optional list
 * of AnimationsInfo steps, each holding an AnimationParam for its start and its end. toMGroup
 * classifies a title's steps as a three-step fade or a move, and for either case copies the first
 * step's start and end rectangles into the SEO. Titles arrive through addTitle, which also tracks
 * the earliest start time.
 */
package com.alvaza.models.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

class ThemeTitles {
    /**
     * Created lazily by getTitles, so it stays null until a title is added or the group is built.
     */
    private ArrayList<TitleInfo> titles;
    private int duration;
    private int loopCount = 1;
    /**
     * Starts at 0 and only falls through Math.min in addTitle, so it goes below 0 only for a title
     * with a negative start time; positive start times leave it at 0.
     */
    private int beginTime;

    private List<TitleInfo> getTitles() {
        if (titles == null) titles = new ArrayList<>();
        return titles;
    }

    public int getDuration() {
        return duration;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public MGroup toMGroup() {
        ArrayList<VisualM> collector = new ArrayList<>();
        // Reads titles through getTitles(), so a theme with no titles yields an empty group.
        for (TitleInfo info : getTitles()) {
            // The SEO starts at the title's own width and height; the animation branches below may
            // then set its rectangles and size.
            SEO seo = new SEO(info.getFilePath(), info.getWidth(), info.getHeight());
            seo.setFullDuration(info.duration);
            seo.setLocked(true);
            if (null != info.getAnimations()) {
                // The else-if applies at most one branch; a fade title's steps are all static, so
                // isMoveAnimation would be false for it anyway.
                if (info.isBounceAnimation()) {
                    // Passes the end frames of the first and third steps: steps ending at frames
                    // 10, 50 and 60 give setSize(10, 60).
                    seo.setSize(info.getAnimations().get(0).getEndFrame(),
                            info.getAnimations().get(2).getEndFrame());
                    // getRect(true) returns each param's own reused Rect, centred on the param's x
                    // and y.
                    seo.setRects(
                            info.getAnimations().get(0).getStartParam().getRect(true),
                            info.getAnimations().get(0).getEndParam().getRect(true));
                    // The crop spans the whole title image, from 0,0 to its width and height.
                    seo.setCropRect(new Rect(0, 0, info.getWidth(), info.getHeight()), null);
                } else if (info.isMoveAnimation()) {
                    seo.setAnimation(VisualM.AnimationType.MOVE);
                    seo.setRects(
                            info.getAnimations().get(0).getStartParam().getRect(true),
                            info.getAnimations().get(0).getEndParam().getRect(true));
                    seo.setCropRect(new Rect(0, 0, info.getWidth(), info.getHeight()), null);
                }
            }
            // The range runs from startTime to startTime plus duration: a start of 2000 and
            // duration of 1500 give 2000 to 3500.
            seo.setTimelineRange(info.startTime, info.startTime + info.duration);
            collector.add(seo);
        }
        return new MGroup(collector);
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration=" + duration + "]";
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addTitle(TitleInfo info) {
        // Tracks the earliest start before storing; the list keeps insertion order, which is the
        // order toMGroup emits items.
        beginTime = Math.min(beginTime, info.startTime);
        getTitles().add(info);
    }

    public static class TitleInfo {
        private int startTime;
        private int duration;
        private String text;
        private String filePath;
        private String fontName;
        private int fontSize;
        private int height;
        private int width;
        private int x;
        private int y;
        private List<AnimationsInfo> animations;

        public String getText() {
            return text;
        }

        public List<AnimationsInfo> getAnimations() {
            return animations;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * 判断是否是-弹来弹去的动画
         */
        public boolean isBounceAnimation() {
            // True only for exactly three steps that each keep their position and all start at the
            // same place, with alpha going 0 to 1 in the first step and 1 to 0 in the third; four
            // or more steps pass the size check but fail the equality.
            if (getAnimations() != null && getAnimations().size() >= 3) {
                boolean change = getAnimations().size() == 3;
                boolean noMove = change
                        && getAnimations().get(0).isStatic()
                        && getAnimations().get(1).isStatic()
                        && getAnimations().get(2).isStatic();
                noMove = noMove && getAnimations().get(0).getStartParam().isSamePosition(getAnimations().get(1).getStartParam());
                noMove = noMove && getAnimations().get(0).getStartParam().isSamePosition(getAnimations().get(2).getStartParam());
                change = change && noMove;
                // Alpha is an int, so only exact values 0 and 1 match here.
                change = change && getAnimations().get(0).getStartParam().alpha == 0;
                change = change && getAnimations().get(0).getEndParam().alpha == 1;
                change = change && getAnimations().get(2).getStartParam().alpha == 1;
                change = change && getAnimations().get(2).getEndParam().alpha == 0;
                return change;
            }
            return false;
        }

        /**
         * Only the first step is checked, so a title whose first step stays in place counts as not
         * moving even if later steps move.
         */
        public boolean isMoveAnimation() {
            if (getAnimations() != null && getAnimations().size() >= 1) {
                return !getAnimations().get(0).isStatic();
            }
            return false;
        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", text, fontName, fontSize, x, y, width, height, getAnimations());
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getFontSize() {
            return fontSize;
        }

        public int getHeight() {
            return height;
        }

        public void setFont(String fontName, int fontSize) {
            this.fontName = fontName;
            this.fontSize = fontSize;
        }

        /**
         * With fromTC, x and y are taken as the centre and shifted to the top-left corner by half
         * the size, using integer division: x 100 with w 51 gives x 75.
         */
        public void setBounds(int x, int y, int w, int h, boolean fromTC) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            if (fromTC) {
                this.x = x - w / 2;
                this.y = y - h / 2;
            }
        }

        public void setAnimations(List<AnimationsInfo> animations) {
            this.animations = animations;
        }
    }

    /**
     * Position, size, pivot, alpha and speed of a title at one end of an animation step; the
     * fields are public and written directly by callers and by setSize.
     */
    public static class AnimationParam {
        public int x;
        public int y;
        public int width;
        public int height;
        public int pivotX;
        public int pivotY;
        public int alpha;
        public int speed;
        /**
         * Reused by getRect on every call, so a Rect returned earlier changes when getRect runs
         * again on the same param.
         */
        private Rect bounds = new Rect();

        /**
         * Compares position and size only; alpha, speed and pivot are ignored, and a null argument
         * throws a NullPointerException.
         */
        public boolean isSamePosition(AnimationParam other) {
            return x == other.x && y == other.y && width == other.width && height == other.height;
        }

        @Override
        public String toString() {
            return String.format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y, width, height, alpha, speed);
        }

        public Rect getRect(boolean caption) {
            fillRect(caption, bounds);
            return bounds;
        }

        /**
         * With caption true, x and y are the centre: x 200 with width 100 gives left 150 and right
         * 250. Otherwise x and y are the top-left corner and the pivot is not used.
         */
        public void fillRect(boolean caption, Rect bounds) {
            if (caption) {
                bounds.left = x - width / 2;
                bounds.top = y - height / 2;
                // The pivot is halved like the size, so a pivotX of 0 makes pivotLeft equal to x.
                int pivotLeft = x - pivotX / 2;
                int pivotTop = y - pivotY / 2;
                // A pivot-derived edge replaces the centred one only when it reaches the
                // ThemeLoader default size. Width and height are still kept.
                if (pivotTop >= ThemeLoader.defaultHeight) bounds.top = pivotTop;
                if (pivotLeft >= ThemeLoader.defaultWidth) bounds.left = pivotLeft;
                bounds.right = bounds.left + width;
                bounds.bottom = bounds.top + height;
            } else {
                bounds.set(x, y, x + width, y + height);
            }
        }
    }

    /**
     * One animation step spanning startFrame to endFrame, with the title's state at each end;
     * toMGroup reads its end frame and both params.
     */
    public static class AnimationsInfo {
        private AnimationParam startParam;
        private AnimationParam endParam;
        public int startFrame;
        public int endFrame;

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public AnimationParam getStartParam() {
            return startParam;
        }

        /**
         * Throws if either param is null; true whenever position and size stay put, even if alpha
         * changes, which is how fade steps count as static.
         */
        public boolean isStatic() {
            return startParam.isSamePosition(endParam);
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", startFrame, endFrame, startParam, endParam);
        }

        public int getEndFrame() {
            return endFrame;
        }


        public void setStartParam(AnimationParam startParam) {
            this.startParam = startParam;
        }

        public void setEndParam(AnimationParam endParam) {
            this.endParam = endParam;
        }


        public AnimationParam getEndParam() {
            return endParam;
        }

        /**
         * Writes width and height into whichever params are set and leaves positions alone; since
         * fillRect centres on x and y, the caption rectangle resizes around the same centre.
         */
        public void setSize(int width, int height) {
            if (null != getStartParam()) {
                getStartParam().width = width;
                getStartParam().height = height;
            }
            if (null != getEndParam()) {
                getEndParam().width = width;
                getEndParam().height = height;
            }
        }
    }
}
