package com.dalnonor.hywboats;

import com.talhanation.smallships.world.entity.ship.Ship;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/**
 * Utilitários compartilhados pelo controle RTS.
 *
 * Encapsula a ligação entre um navio do mod e os soldados (BaseCombatEntity)
 * que estão em seus assentos, além de buscas em anéis por terra firme e
 * por água navegável.
 */
public final class ShipHelper {
    private ShipHelper() {}

    /** Retorna o navio que um soldado está montando, ou null. */
    public static Ship getShipOf(Entity entity) {
        if (entity == null) return null;
        Entity vehicle = entity.m_20202_();
        return vehicle instanceof Ship ship ? ship : null;
    }

    /** Soldados HYW montados no navio (guarnição). */
    public static List<BaseCombatEntity> getCrew(Ship ship) {
        List<BaseCombatEntity> crew = new ArrayList<>();
        if (ship == null) return crew;
        for (Entity passenger : ship.m_20197_()) {
            if (passenger instanceof BaseCombatEntity combat) {
                crew.add(combat);
            }
        }
        return crew;
    }

    /** Primeiro soldado encontrado a bordo, ou null. */
    public static BaseCombatEntity getPilot(Ship ship) {
        List<BaseCombatEntity> crew = getCrew(ship);
        return crew.isEmpty() ? null : crew.get(0);
    }

    /**
     * Acha terra firme próxima ao ponto informado: o bloco sólido mais
     * próximo com 2 blocos de ar acima (onde um soldado pode "saltar"
     * da embarcação). Usa busca em anéis quadrados para priorizar
     * distância euclidiana.
     */
    public static BlockPos findShore(Level level, BlockPos origin, int maxRadius) {
        // Rings start at radius 2, so the origin column and its eight neighbours are never
        // checked. The first ring with any standable column wins, even if a column in the next
        // ring is closer in straight-line distance.
        for (int radius = 2; radius <= maxRadius; radius++) {
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Apenas a "casca" do anel para não repetir o interior.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    BlockPos candidate = findStandableColumn(level, origin.m_123341_() + dx,
                            origin.m_123343_() + dz, origin.m_123342_());
                    if (candidate != null) {
                        // Only candidates in the same ring are compared here. The height offset
                        // (up to ±3) counts toward the distance.
                        double dist = candidate.m_123331_(origin);
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = candidate;
                        }
                    }
                }
            }
            if (best != null) return best;
        }
        // Also returned when maxRadius is below 2, because the loop never runs.
        return null;
    }

    /**
     * Acha água navegável próxima ao ponto informado — usado para
     * posicionar cada navio da frota em água livre.
     */
    public static BlockPos findNavigableSpot(Level level, BlockPos desired, int maxRadius) {
        // The desired block is kept as is when already navigable, so the rings start at radius 1.
        if (isNavigable(level, desired)) return desired;
        for (int radius = 1; radius <= maxRadius; radius++) {
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    // Per column, vertical offsets are tried as 0, +1, -1, +2, -2.
                    for (int dy = 0; dy <= 2; dy++) {
                        for (int sign = 1; sign >= -1; sign -= 2) {
                            BlockPos candidate = desired.m_7918_(dx, dy * sign, dz);
                            if (isNavigable(level, candidate)) {
                                double dist = candidate.m_123331_(desired);
                                if (dist < bestDist) {
                                    bestDist = dist;
                                    best = candidate;
                                }
                                // At dy 0 both signs give the same block, so a hit there skips the
                                // second identical check.
                                if (dy == 0) break;
                            }
                        }
                    }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    private static boolean isNavigable(Level level, BlockPos pos) {
        // The block must hold fluid. The block above must hold no fluid and have an empty
        // collision shape.
        if (level.m_6425_(pos).m_76178_()) return false;
        // Precisa de "teto" livre para o navio caber acima da água.
        BlockPos above = pos.m_7494_();
        return level.m_6425_(above).m_76178_()
                && level.m_8055_(above).m_60812_(level, above).m_83281_();
    }

    /**
     * Procura pé livre+terra sólida+2 blocos de ar em uma coluna, varrendo
     * alguns blocos acima e abaixo do Y de origem (praias têm degraus).
     */
    private static BlockPos findStandableColumn(Level level, int x, int z, int baseY) {
        // Scans from 3 above down to 3 below baseY, so the highest standable spot wins. The
        // returned position is the feet block, one above the ground.
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos feet = new BlockPos(x, baseY + dy, z);
            BlockPos ground = feet.m_7495_();
            BlockState groundState = level.m_8055_(ground);
            if (!groundState.m_60783_(level, ground, Direction.UP)) continue;
            // A ground block holding fluid is rejected even if its top face is solid.
            if (!level.m_6425_(ground).m_76178_()) continue;
            if (!level.m_6425_(feet).m_76178_()) continue;
            if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) continue;
            BlockPos head = feet.m_7494_();
            if (!level.m_8055_(head).m_60812_(level, head).m_83281_()) continue;
            return feet;
        }
        return null;
    }
}
